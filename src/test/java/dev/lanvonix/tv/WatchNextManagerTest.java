/*
 * These tests start a MainActivity under Robolectric and act as the Dart side through FlutterSide,
 * calling the watch_next channel. After each call they read the TV provider tables back through
 * the activity's ContentResolver. Each test checks the rows that the handler writes, updates and
 * deletes, and which calls it refuses.
 */
package dev.lanvonix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Watch Next calls through the watch_next channel of a running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WatchNextManagerTest {
    /**
     * Preview programs are written to the app's preview channel, and Watch Next programs to the
     * system list. Both tables are read back through column.
     */
    private static final Uri PREVIEW = TvContract.PreviewPrograms.CONTENT_URI;
    private static final Uri WATCH_NEXT = TvContract.WatchNextPrograms.CONTENT_URI;
    /**
     * JUnit builds a new instance for each test, so each test gets its own FlutterSide and
     * activity.
     */
    private final FlutterSide f = new FlutterSide(null);
    private final ContentResolver resolver = f.activity.getContentResolver();

    /**
     * Only the reply's value is returned, so tests that need an error code call f.call directly.
     */
    private Object call(String method, Object args) {
        return f.call("watch_next", method, args).value;
    }

    /** One column of every row of a TV provider table, in id order. */
    private List<Object> column(Uri table, String column) {
        List<Object> values = new ArrayList<>();
        try (Cursor cursor = resolver.query(table, new String[]{column}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Integer columns come back as Long and all others as String. This is why the
                // assertions compare against values like 60000L and "live:42".
                values.add(cursor.getType(0) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(0) : cursor.getString(0));
            }
        }
        return values;
    }

    @Test
    public void liveChannelIsWrittenOnceToThePreviewChannelAndRemoved() throws Exception {
        Map<String, Object> live = Map.of("channelId", "42", "channelName", "News");
        // The second identical upsert must not add rows: one channel and one preview row keyed
        // live:<channelId> remain.
        assertEquals(true, call("upsertWatchNextFromLiveChannel", live));
        assertEquals(true, call("upsertWatchNextFromLiveChannel", live));
        assertEquals(1, column(TvContract.Channels.CONTENT_URI, "_id").size());
        assertEquals(List.of("live:42"), column(PREVIEW, "internal_provider_id"));
        // The stored intent_uri is in intent: scheme form, so parseUri rebuilds the Intent. The
        // test then checks its package, its channelId query parameter and that it resolves to
        // MainActivity.
        Intent play = Intent.parseUri((String) column(PREVIEW, "intent_uri").get(0), Intent.URI_INTENT_SCHEME);
        assertEquals("dev.lanvonix.tv", play.getPackage());
        assertEquals("42", play.getData().getQueryParameter("channelId"));
        assertEquals(MainActivity.class.getName(), f.activity.getPackageManager().resolveActivity(play, 0).activityInfo.name);

        assertEquals(true, call("removeWatchNextForLiveChannel", Map.of("channelId", "42")));
        assertTrue(column(PREVIEW, "_id").isEmpty());
    }

    @Test
    public void timeshiftWindowIsUpsertedAsOneRowAndRemoved() {
        // The map is copied into a HashMap because Map.of is immutable and positionSeconds is
        // replaced below. startTimeMs is an Integer while endTimeMs is a Long.
        Map<String, Object> window = new HashMap<>(Map.of("channelId", "7", "startTimeMs", 1000, "endTimeMs", 61000L, "positionSeconds", 90, "programmeTitle", "Film"));
        assertEquals(true, call("upsertWatchNextFromTimeshift", window));
        // The window lasts 61000 - 1000 = 60000 ms. The expected 60000 is therefore the window
        // length rather than 90 × 1000 = 90000, so the position is capped at the window.
        assertEquals(List.of(60000L), column(WATCH_NEXT, "last_playback_position_millis"));
        // The position given as the String "30" still yields 30000 ms.
        window.put("positionSeconds", "30");
        assertEquals(true, call("upsertWatchNextFromTimeshift", window));
        // The second upsert updates the row keyed channelId|startTimeMs|endTimeMs instead of
        // adding one. The preview row uses the same key with a timeshift: prefix.
        assertEquals(List.of("7|1000|61000"), column(WATCH_NEXT, "internal_provider_id"));
        assertEquals(List.of("Film"), column(WATCH_NEXT, "title"));
        assertEquals(List.of(30000L), column(WATCH_NEXT, "last_playback_position_millis"));
        assertEquals(List.of("timeshift:7|1000|61000"), column(PREVIEW, "internal_provider_id"));
        assertEquals(List.of(30000L), column(PREVIEW, "last_playback_position_millis"));

        assertEquals(true, call("removeWatchNextForTimeshift", window));
        assertTrue(column(WATCH_NEXT, "_id").isEmpty());
        assertTrue(column(PREVIEW, "_id").isEmpty());
    }

    @Test
    public void blankChannelReversedWindowAndNonMapArgumentsAreRefused() {
        // A channel id of only spaces counts as blank.
        assertEquals(false, call("upsertWatchNextFromLiveChannel", Map.of("channelId", " ")));
        assertEquals(false, call("removeWatchNextForLiveChannel", Map.of()));
        // A window whose start equals its end is refused.
        assertEquals(false, call("upsertWatchNextFromTimeshift", Map.of("channelId", "7", "startTimeMs", 5000, "endTimeMs", 5000)));
        // Arguments that are not a map get the error code bad_args rather than a false reply.
        assertEquals("bad_args", f.call("watch_next", "upsertWatchNextFromTimeshift", List.of("7")).errorCode);
        assertTrue(column(PREVIEW, "_id").isEmpty());
        assertTrue(column(WATCH_NEXT, "_id").isEmpty());
    }

    @Test
    public void appOwnedDuplicatesLeftByEarlierRunsAreCompacted() {
        // The live upsert creates the channel row whose _id the hand-inserted preview rows need
        // below.
        call("upsertWatchNextFromLiveChannel", Map.of("channelId", "1"));
        // Two app-keyed and two foreign Watch Next rows are inserted, then two app-keyed preview
        // rows.
        ContentValues row = new ContentValues();
        row.put("internal_provider_id", "7|1000|61000");
        resolver.insert(WATCH_NEXT, row);
        resolver.insert(WATCH_NEXT, row);
        row.put("internal_provider_id", "other");
        resolver.insert(WATCH_NEXT, row);
        resolver.insert(WATCH_NEXT, row);
        row.put("channel_id", (Long) column(TvContract.Channels.CONTENT_URI, "_id").get(0));
        row.put("internal_provider_id", "timeshift:7|1000|61000");
        resolver.insert(PREVIEW, row);
        resolver.insert(PREVIEW, row);

        assertEquals(true, call("upsertWatchNextFromTimeshift", Map.of("channelId", "7", "startTimeMs", 1000, "endTimeMs", 61000)));
        // The upsert collapses the duplicated app rows into one but keeps both "other" rows. Only
        // rows carrying the app's key are compacted.
        assertEquals(List.of("7|1000|61000", "other", "other"), column(WATCH_NEXT, "internal_provider_id"));
        // The live:1 preview row survives, and the two timeshift duplicates become one.
        assertEquals(List.of("live:1", "timeshift:7|1000|61000"), column(PREVIEW, "internal_provider_id"));
    }
}

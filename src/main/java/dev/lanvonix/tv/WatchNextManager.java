/*
 * Publishes playback entries to the Android TV home screen through the TvContract providers. Live
 * channels go only into a preview channel that this code creates, while a timeshift session is
 * written both as a Watch Next continue row and as a preview program. Each public entry point
 * checks the SDK level, reads its arguments from a map and first deletes duplicate app-owned rows.
 * It then looks up an existing row by internal_provider_id and updates, inserts or deletes it. The
 * preview channel id is created lazily on the first preview upsert and kept in shared preferences,
 * which every preview lookup reads, so preview removal and compaction do nothing until that id is
 * stored.
 */
package dev.lanvonix.tv;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.Map;

/**
 * Its only field is the Context, so state shared between calls lives in the providers and in the
 * shared preferences file named by PREFS.
 */
public final class WatchNextManager {
    public static final String TAG = "WatchNextManager";

    /**
     * Written as internal_provider_id on the preview channel row that ensurePreviewChannelId
     * inserts; the channel is later found by its stored row id, never by this value.
     */
    public static final String PREVIEW_CHANNEL_PROVIDER_ID = "vortex_continue_watching";

    public static final String URI_SCHEME = "vortextv";

    public static final String URI_HOST = "play";

    /**
     * Preferences file holding the preview channel row id under PREF_PREVIEW_CHANNEL_ID; an absent
     * key reads as -1, which getPreviewChannelId treats as no channel.
     */
    public static final String PREFS = "vortex_tv_home";

    public static final String PREF_PREVIEW_CHANNEL_ID = "preview_channel_id";

    private final Context context;

    public WatchNextManager(Context context) {
        this.context = context;
    }

    /**
     * API 26 (O) is where TvContract gained preview programs, Watch Next programs and
     * requestChannelBrowsable, so every public method returns false below it.
     */
    public final boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns true only when the preview program is inserted or updated. A live channel never gets
     * a Watch Next row here; any Watch Next row already carrying its provider id is deleted
     * instead.
     */
    public final boolean upsertLive(Map<?, ?> args) {
        if (!isSupported()) {
            Log.w("WatchNextManager", "upsertLive skipped: SDK " + Build.VERSION.SDK_INT + " < O");
            return false;
        }
        String channelId = WatchNextManagerKt.stringValue(args, "channelId");
        // A blank channelId would give every channel the same key "live:", so the call is refused.
        if (StringsKt.isBlank(channelId)) {
            Log.w("WatchNextManager", "upsertLive skipped: empty channelId");
            return false;
        }
        String channelName = WatchNextManagerKt.stringValue(args, "channelName");
        String channelGroup = WatchNextManagerKt.stringValue(args, "channelGroup");
        String channelLogoUrl = WatchNextManagerKt.stringValueOrNull(args, "channelLogoUrl");
        Long savedAtRaw = WatchNextManagerKt.longValue(args, "savedAtMs");
        // A missing savedAtMs falls back to the current time; the value becomes the preview
        // program weight, so later saves rank higher.
        long savedAtMs = savedAtRaw != null ? savedAtRaw : System.currentTimeMillis();

        String providerId = "live:" + channelId;
        Uri playbackUri = new Uri.Builder()
                .scheme(URI_SCHEME)
                .authority(URI_HOST)
                .appendQueryParameter("kind", "channel")
                .appendQueryParameter("channelId", channelId)
                .appendQueryParameter("channelName", channelName)
                .build();
        Intent playbackIntent = new Intent(Intent.ACTION_VIEW, playbackUri)
                .setPackage(context.getPackageName());
        // The view intent, pinned to this package, is serialized with URI_INTENT_SCHEME into an
        // intent: URI string; that string is stored as intent_uri so the home screen can relaunch
        // playback.
        Uri playbackIntentUri = Uri.parse(playbackIntent.toUri(Intent.URI_INTENT_SCHEME));

        // Blank names fall back to fixed labels so the card never shows an empty title or
        // description.
        String title = StringsKt.isBlank(channelName) ? "Live channel" : channelName;
        String description = StringsKt.isBlank(channelGroup) ? "Continue watching" : channelGroup;
        try {
            ContentResolver resolver = context.getContentResolver();
            // Duplicates are removed before the lookup because findExistingProgramId and
            // findExistingPreviewProgramId return only the first matching row.
            compactAppOwnedPrograms(resolver);
            // Deleting the Watch Next row keyed "live:" plus the channel id keeps the live channel
            // out of the Watch Next row, leaving it only in the preview channel.
            removeExistingWatchNextProgram(resolver, providerId);

            boolean previewInserted = upsertPreviewLiveProgram(
                    providerId,
                    title,
                    description,
                    playbackIntentUri,
                    channelLogoUrl,
                    savedAtMs);
            Log.d("WatchNextManager", "upsertLive final preview=" + previewInserted);
            return previewInserted;
        } catch (Throwable t) {
            Log.e("WatchNextManager", "upsertLive failed channelId=" + channelId + " providerId=" + providerId, t);
            return false;
        }
    }

    /**
     * Deletes the channel's Watch Next row, if any, and its preview program. The result is false
     * only when the SDK is too old, channelId is blank, an exception is thrown, or a Watch Next
     * row existed but neither delete removed anything.
     */
    public final boolean removeLive(Map<?, ?> args) {
        if (!isSupported()) {
            Log.w("WatchNextManager", "removeLive skipped: SDK " + Build.VERSION.SDK_INT + " < O");
            return false;
        }
        String channelId = WatchNextManagerKt.stringValue(args, "channelId");
        if (StringsKt.isBlank(channelId)) {
            Log.w("WatchNextManager", "removeLive skipped: empty channelId");
            return false;
        }
        String providerId = "live:" + channelId;
        try {
            ContentResolver resolver = context.getContentResolver();
            compactAppOwnedPrograms(resolver);
            Long existingId = findExistingProgramId(resolver, providerId);
            boolean watchNextRemoved = false;
            if (existingId != null) {
                long existingIdValue = existingId;
                watchNextRemoved = resolver.delete(
                        ContentUris.withAppendedId(p1.h_2.a, existingIdValue),
                        null,
                        null) > 0;
                Log.d("WatchNextManager", "removeLive channelId=" + channelId + " providerId=" + providerId + " existingId=" + existingIdValue + " deleted=" + watchNextRemoved);
            }
            // Live entries live only in the preview channel, so it is cleaned up even without a Watch Next row.
            boolean previewRemoved = removePreviewProgram(providerId);
            // The result is true when there was no Watch Next row at all, even if no preview
            // channel is stored and removePreviewProgram returned false.
            return watchNextRemoved || previewRemoved || existingId == null;
        } catch (Throwable t) {
            Log.e("WatchNextManager", "removeLive failed channelId=" + channelId + " providerId=" + providerId, t);
            return false;
        }
    }

    /**
     * Writes or refreshes one Watch Next continue row and one preview program for a recorded
     * window identified by channel, start and end. It returns true if either write succeeded.
     */
    public final boolean upsertTimeshift(Map<?, ?> args) {
        if (!isSupported()) {
            Log.w("WatchNextManager", "upsertTimeshift skipped: SDK " + Build.VERSION.SDK_INT + " < O");
            return false;
        }

        String channelId = WatchNextManagerKt.stringValue(args, "channelId");
        if (StringsKt.isBlank(channelId)) {
            Log.w("WatchNextManager", "upsertTimeshift skipped: empty channelId");
            return false;
        }

        Long startRaw = WatchNextManagerKt.longValue(args, "startTimeMs");
        Long endRaw = WatchNextManagerKt.longValue(args, "endTimeMs");
        // The window must be complete and non-empty; start 5000 with end 5000 is rejected, as is a
        // missing end time.
        if (startRaw == null || endRaw == null || endRaw <= startRaw) {
            Log.w("WatchNextManager", "upsertTimeshift skipped: invalid window start=" + startRaw + " end=" + endRaw);
            return false;
        }

        // Duration is floored at 1000 ms and the position is clamped into 0..duration. For
        // example, a 600000 ms window with positionSeconds 900 gives 900000 ms, clamped to 600000.
        long durationMs = endRaw - startRaw;
        if (durationMs < 1000L) durationMs = 1000L;
        Long positionSecondsRaw = WatchNextManagerKt.longValue(args, "positionSeconds");
        long positionSeconds = positionSecondsRaw != null ? positionSecondsRaw : 0L;
        if (positionSeconds < 0L) positionSeconds = 0L;
        long localPositionMs = positionSeconds * 1000L;
        if (localPositionMs > durationMs) localPositionMs = durationMs;
        if (localPositionMs < 0L) localPositionMs = 0L;

        // Same channel and window always give the same key, for example "7|1000|5000", so repeated
        // saves update one row instead of adding new ones.
        String sessionKey = sessionKey(channelId, startRaw, endRaw);
        Long savedAtRaw = WatchNextManagerKt.longValue(args, "savedAtMs");
        long savedAtMs = savedAtRaw != null ? savedAtRaw : System.currentTimeMillis();

        String channelName = WatchNextManagerKt.stringValue(args, "channelName");
        String programmeTitle = WatchNextManagerKt.stringValue(args, "programmeTitle");
        String programmeDescription = WatchNextManagerKt.stringValue(args, "programmeDescription");
        String channelLogoUrl = WatchNextManagerKt.stringValueOrNull(args, "channelLogoUrl");

        // Title prefers the programme title, then the channel name, then a fixed label. The
        // description prefers the channel name over the programme description.
        String title = !StringsKt.isBlank(programmeTitle)
                ? programmeTitle
                : (!StringsKt.isBlank(channelName) ? channelName : "Continue watching");
        String description = !StringsKt.isBlank(channelName) ? channelName : programmeDescription;

        // The deep link carries the full window and the position in seconds, after negative values
        // are set to 0 but before clamping to the duration. Text parameters are appended even when
        // blank; the logo parameter is added only when present.
        Uri.Builder builder = new Uri.Builder()
                .scheme(URI_SCHEME)
                .authority(URI_HOST)
                .appendQueryParameter("kind", "timeshift")
                .appendQueryParameter("channelId", channelId)
                .appendQueryParameter("startMs", startRaw.toString())
                .appendQueryParameter("endMs", endRaw.toString())
                .appendQueryParameter("posSec", String.valueOf(positionSeconds))
                .appendQueryParameter("programmeTitle", programmeTitle)
                .appendQueryParameter("programmeDescription", programmeDescription)
                .appendQueryParameter("channelName", channelName);
        if (channelLogoUrl != null && !StringsKt.isBlank(channelLogoUrl)) {
            builder.appendQueryParameter("channelLogoUrl", channelLogoUrl);
        }
        Uri playbackUri = builder.build();
        Intent playbackIntent = new Intent(Intent.ACTION_VIEW, playbackUri)
                .setPackage(context.getPackageName());
        Uri playbackIntentUri = Uri.parse(playbackIntent.toUri(Intent.URI_INTENT_SCHEME));

        C0.e watchNextBuilder = new p1.i_2();
        ContentValues watchNextFields = watchNextBuilder.b;
        // Columns are set by their raw TvContract column names: a clip-type program with the
        // continue Watch Next type and a 16:9 poster.
        watchNextFields.put("type", TvContract.WatchNextPrograms.TYPE_CLIP);
        watchNextFields.put("watch_next_type", TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE);
        watchNextFields.put("title", title);
        watchNextFields.put("short_description", description);
        watchNextFields.put("poster_art_aspect_ratio", TvContract.WatchNextPrograms.ASPECT_RATIO_16_9);
        watchNextFields.put("intent_uri", playbackIntentUri != null ? playbackIntentUri.toString() : null);
        // internal_provider_id holds the bare session key, which is what findExistingProgramId
        // matches. content_id gets the "timeshift:" prefix, and both forms are recognized by
        // isAppOwnedWatchNext during compaction.
        watchNextFields.put("internal_provider_id", sessionKey);
        watchNextFields.put("content_id", "timeshift:" + sessionKey);
        watchNextFields.put("duration_millis", (int) durationMs);
        watchNextFields.put("last_playback_position_millis", (int) localPositionMs);
        // Engagement time is the save time, which the Watch Next row uses to order entries.
        watchNextFields.put("last_engagement_time_utc_millis", savedAtMs);
        // Poster art is taken from the channel logo when one is given. A parse failure is
        // swallowed, so the row is simply written without a poster.
        if (channelLogoUrl != null && !StringsKt.isBlank(channelLogoUrl)) {
            try {
                Uri logoUri = Uri.parse(channelLogoUrl);
                watchNextFields.put("poster_art_uri", logoUri != null ? logoUri.toString() : null);
            } catch (Throwable ignored) {
            }
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            compactAppOwnedPrograms(resolver);

            p1.j_2 watchNextProgram = new p1.j_2();
            watchNextProgram.a = watchNextFields;
            ContentValues watchNextValues = watchNextProgram.b();

            // A row with the same session key is updated in place; otherwise a new row is
            // inserted. A null result from the lookup, whether the row is absent or the query
            // failed, leads to an insert.
            Long existingId = findExistingProgramId(resolver, sessionKey);
            boolean watchNextUpserted = false;
            if (existingId == null) {
                Uri inserted = resolver.insert(p1.h_2.a, watchNextValues);
                watchNextUpserted = inserted != null;
                Log.d("WatchNextManager", "upsertTimeshift insert channelId=" + channelId + " sessionKey=" + sessionKey + " inserted=" + watchNextUpserted);
            } else {
                long existingIdValue = existingId;
                int updated = resolver.update(
                        ContentUris.withAppendedId(p1.h_2.a, existingIdValue),
                        watchNextValues,
                        null,
                        null);
                watchNextUpserted = updated > 0;
                Log.d("WatchNextManager", "upsertTimeshift update channelId=" + channelId + " sessionKey=" + sessionKey + " existingId=" + existingId + " updated=" + watchNextUpserted);
            }
            // The preview program uses the prefixed key "timeshift:" plus the session key, so it
            // is found and compacted under the "timeshift:" prefix.
            boolean previewUpserted = upsertPreviewTimeshiftProgram(
                    "timeshift:" + sessionKey,
                    title,
                    description,
                    playbackIntentUri,
                    channelLogoUrl,
                    durationMs,
                    localPositionMs,
                    savedAtMs);
            Log.d("WatchNextManager", "upsertTimeshift final watchNext=" + watchNextUpserted + " preview=" + previewUpserted);
            // Success on either surface counts, so a Watch Next failure still returns true if the
            // preview write worked.
            return watchNextUpserted || previewUpserted;
        } catch (Throwable t) {
            Log.e("WatchNextManager", "upsertTimeshift failed channelId=" + channelId + " sessionKey=" + sessionKey, t);
            return false;
        }
    }

    /**
     * Needs only channelId, start and end to rebuild the session key. Unlike upsertTimeshift it
     * does not check that end is after start, and it matches the key exactly.
     */
    public final boolean removeTimeshift(Map<?, ?> args) {
        if (!isSupported()) {
            Log.w("WatchNextManager", "removeTimeshift skipped: SDK " + Build.VERSION.SDK_INT + " < O");
            return false;
        }

        String channelId = WatchNextManagerKt.stringValue(args, "channelId");
        Long startRaw = WatchNextManagerKt.longValue(args, "startTimeMs");
        Long endRaw = WatchNextManagerKt.longValue(args, "endTimeMs");
        if (StringsKt.isBlank(channelId) || startRaw == null || endRaw == null) {
            Log.w("WatchNextManager", "removeTimeshift skipped: invalid args channelId=" + channelId + " start=" + startRaw + " end=" + endRaw);
            return false;
        }
        // The key must be built from exactly the same start and end values that the upsert used,
        // or no row will match.
        String sessionKey = sessionKey(channelId, startRaw, endRaw);
        try {
            ContentResolver resolver = context.getContentResolver();
            compactAppOwnedPrograms(resolver);
            Long existingId = findExistingProgramId(resolver, sessionKey);
            boolean watchNextRemoved = false;
            if (existingId != null) {
                long existingIdValue = existingId;
                watchNextRemoved = resolver.delete(
                        ContentUris.withAppendedId(p1.h_2.a, existingIdValue),
                        null,
                        null) > 0;
                Log.d("WatchNextManager", "removeTimeshift channelId=" + channelId + " sessionKey=" + sessionKey + " existingId=" + existingIdValue + " deleted=" + watchNextRemoved);
            }
            // The preview program may outlive its Watch Next row, so it is removed either way.
            boolean previewRemoved = removePreviewProgram("timeshift:" + sessionKey);
            // As in removeLive, having no Watch Next row counts as success regardless of the
            // preview result.
            return watchNextRemoved || previewRemoved || existingId == null;
        } catch (Throwable t) {
            Log.e("WatchNextManager", "removeTimeshift failed channelId=" + channelId + " sessionKey=" + sessionKey, t);
            return false;
        }
    }

    /**
     * Runs both passes before any lookup. Each pass catches and logs its own query failures, so a
     * failed compaction does not stop the caller's write or delete.
     */
    private void compactAppOwnedPrograms(ContentResolver resolver) {
        compactWatchNextPrograms(resolver);
        compactPreviewPrograms(resolver);
    }

    // Keeps the first Watch Next row per app-owned provider id and deletes later duplicates.
    private void compactWatchNextPrograms(ContentResolver resolver) {
        String[] projection = {
                "_id",
                "internal_provider_id",
                "content_id"
        };
        // Maps each trimmed provider id to the first row id seen; any later row with the same id
        // is deleted while the cursor is still open.
        Map<String, Long> keepIdByProviderId = new HashMap<>();
        try (Cursor cursor = resolver.query(
                p1.h_2.a,
                projection,
                null,
                null,
                null)) {
            // A null cursor means the provider returned nothing to scan, so no row is touched.
            if (cursor == null) return;
            int idIndex = cursor.getColumnIndex("_id");
            int providerIndex = cursor.getColumnIndex("internal_provider_id");
            int contentIndex = cursor.getColumnIndex("content_id");
            // Without the _id and internal_provider_id columns nothing can be grouped, so the pass
            // stops. A missing content_id column only leaves contentId empty.
            if (idIndex < 0 || providerIndex < 0) return;
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String providerId = cursor.getString(providerIndex);
                providerId = providerId != null ? StringsKt.trim(providerId).toString() : null;
                if (providerId == null) {
                    providerId = "";
                }
                // Rows without a provider id are never grouped or deleted.
                if (StringsKt.isBlank(providerId)) continue;
                String contentId = "";
                if (contentIndex >= 0) {
                    String rawContentId = cursor.getString(contentIndex);
                    contentId = rawContentId != null ? StringsKt.trim(rawContentId).toString() : null;
                    if (contentId == null) {
                        contentId = "";
                    }
                }
                // Only rows this code recognizes as its own are considered, so Watch Next rows
                // published by other apps are never deleted.
                if (!isAppOwnedWatchNext(providerId, contentId)) continue;
                // putIfAbsent returns null for the first occurrence; a non-null previous id means
                // this row is a duplicate and is deleted.
                Long previous = keepIdByProviderId.putIfAbsent(providerId, id);
                if (previous != null && previous != id) {
                    boolean removed = resolver.delete(
                            ContentUris.withAppendedId(p1.h_2.a, id),
                            null,
                            null) > 0;
                    Log.d("WatchNextManager", "compactWatchNext duplicate providerId=" + providerId + " deleteId=" + id + " deleted=" + removed);
                }
            }
        } catch (Throwable t) {
            Log.w("WatchNextManager", "compactWatchNextPrograms skipped", t);
        }
    }

    // Keeps the first live/timeshift program per provider id in the preview channel and deletes later duplicates.
    private void compactPreviewPrograms(ContentResolver resolver) {
        // Without a stored preview channel there are no preview rows to check, so the pass is
        // skipped.
        Long channelId = getPreviewChannelId();
        if (channelId == null) return;
        long channelIdValue = channelId;
        String[] projection = {
                "_id",
                "channel_id",
                "internal_provider_id"
        };
        Map<String, Long> keepIdByProviderId = new HashMap<>();
        try (Cursor cursor = resolver.query(
                p1.g_2.a,
                projection,
                null,
                null,
                null)) {
            if (cursor == null) return;
            int idIndex = cursor.getColumnIndex("_id");
            int channelIndex = cursor.getColumnIndex("channel_id");
            int providerIndex = cursor.getColumnIndex("internal_provider_id");
            if (idIndex < 0 || channelIndex < 0 || providerIndex < 0) return;
            while (cursor.moveToNext()) {
                long rowChannelId = cursor.getLong(channelIndex);
                // Rows from other channels are ignored, so only programs in this code's own
                // preview channel can be removed.
                if (rowChannelId != channelIdValue) continue;
                long id = cursor.getLong(idIndex);
                String providerId = cursor.getString(providerIndex);
                providerId = providerId != null ? StringsKt.trim(providerId).toString() : null;
                if (providerId == null) {
                    providerId = "";
                }
                // Only the "live:" and "timeshift:" key families written by upsertPreviewProgram
                // are compacted, matched case-sensitively.
                if (!StringsKt.startsWith(providerId, "live:", false)
                        && !StringsKt.startsWith(providerId, "timeshift:", false)) {
                    continue;
                }
                Long previous = keepIdByProviderId.putIfAbsent(providerId, id);
                if (previous != null && previous != id) {
                    boolean removed = resolver.delete(
                            ContentUris.withAppendedId(p1.g_2.a, id),
                            null,
                            null) > 0;
                    Log.d("WatchNextManager", "compactPreview duplicate providerId=" + providerId + " deleteId=" + id + " deleted=" + removed);
                }
            }
        } catch (Throwable t) {
            Log.w("WatchNextManager", "compactPreviewPrograms skipped", t);
        }
    }

    /**
     * Returns the preview channel row id, creating and storing the channel when none is stored or
     * the stored row no longer exists. It returns null if creation fails. Browsability is
     * requested again on every reuse.
     */
    private Long ensurePreviewChannelId() {
        Long existing = getPreviewChannelId();
        if (existing != null && previewChannelExists(existing)) {
            requestPreviewChannelBrowsable(existing);
            return existing;
        }
        try {
            // The app link opens MainActivity and is serialized as an intent: URI for the
            // channel's app_link_intent_uri column.
            Intent launchIntent = new Intent(context, MainActivity.class)
                    .setAction(Intent.ACTION_MAIN);
            Uri appLinkIntentUri = Uri.parse(launchIntent.toUri(Intent.URI_INTENT_SCHEME));

            ContentValues channelValues = new ContentValues();
            channelValues.put("display_name", "VortexTV");
            channelValues.put("description", "Resume your VortexTV playback");
            channelValues.put("internal_provider_id", PREVIEW_CHANNEL_PROVIDER_ID);
            channelValues.put(
                    "app_link_intent_uri",
                    appLinkIntentUri != null ? appLinkIntentUri.toString() : null);
            // The raw "TYPE_PREVIEW" string is written to the channel's type column.
            channelValues.put("type", "TYPE_PREVIEW");

            // Both checks throw IllegalStateException when a required value is empty; the throw is
            // caught below and the method returns null.
            if (TextUtils.isEmpty(channelValues.getAsString("display_name"))) {
                throw new IllegalStateException("Need channel name. Use method setDisplayName(String) to set it.");
            }
            if (TextUtils.isEmpty(channelValues.getAsString("app_link_intent_uri"))) {
                throw new IllegalStateException("Need app link intent uri for channel. Use method setAppLinkIntent or setAppLinkIntentUri to set it.");
            }

            ContentResolver resolver = context.getContentResolver();
            // The channel row id is read from the last path segment of the returned URI, so a URI
            // ending in /12 gives 12. A null URI or a non-numeric segment gives null.
            Uri uri = resolver.insert(
                    p1.f_2.a,
                    new ContentValues(channelValues));
            Long channelId = null;
            if (uri != null) {
                String lastSegment = uri.getLastPathSegment();
                channelId = lastSegment != null ? StringsKt.toLongOrNull(lastSegment) : null;
            }
            if (channelId == null) {
                Log.w("WatchNextManager", "ensurePreviewChannelId failed: insert returned null");
                return null;
            }

            // The new id overwrites any stale stored id; apply() writes asynchronously but updates
            // the in-memory preferences at once, so later reads in this process see the new id.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putLong(PREF_PREVIEW_CHANNEL_ID, channelId)
                    .apply();

            requestPreviewChannelBrowsable(channelId);
            Log.d("WatchNextManager", "ensurePreviewChannelId published channelId=" + channelId);
            return channelId;
        } catch (Throwable t) {
            Log.e("WatchNextManager", "ensurePreviewChannelId failed", t);
            return null;
        }
    }

    /**
     * Any value of 0 or below, including the -1 default, is reported as no channel.
     */
    private Long getPreviewChannelId() {
        long value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getLong(PREF_PREVIEW_CHANNEL_ID, -1L);
        return value > 0 ? value : null;
    }

    /**
     * The channel counts as existing only if querying its own URI returns at least one row. Any
     * exception counts as missing, which makes ensurePreviewChannelId insert a new channel.
     */
    private boolean previewChannelExists(long channelId) {
        try (Cursor cursor = context.getContentResolver().query(
                TvContract.buildChannelUri(channelId),
                new String[]{"_id"},
                null,
                null,
                null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Asks the system to make the channel visible on the home screen; a failure is logged and
     * otherwise ignored, so publishing continues.
     */
    private void requestPreviewChannelBrowsable(long channelId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TvContract.requestChannelBrowsable(context, channelId);
            }
            Log.d("WatchNextManager", "requestChannelBrowsable requested channelId=" + channelId);
        } catch (Throwable t) {
            Log.w("WatchNextManager", "requestChannelBrowsable failed channelId=" + channelId, t);
        }
    }

    /**
     * Scans every row the query returns and gives back the _id of the first row whose
     * internal_provider_id equals the key exactly. It returns null when there is no match, no
     * cursor, missing columns or an error, and callers then insert.
     */
    private Long findExistingProgramId(ContentResolver resolver, String providerId) {
        String[] projection = {
                "_id",
                "internal_provider_id"
        };
        try (Cursor cursor = resolver.query(
                p1.h_2.a,
                projection,
                null,
                null,
                null)) {
            if (cursor == null) return null;
            int idIndex = cursor.getColumnIndex("_id");
            int providerIndex = cursor.getColumnIndex("internal_provider_id");
            if (idIndex < 0 || providerIndex < 0) return null;
            while (cursor.moveToNext()) {
                String id = cursor.getString(providerIndex);
                if (id != null && id.equals(providerId)) {
                    return cursor.getLong(idIndex);
                }
            }
        } catch (Throwable t) {
            Log.w("WatchNextManager", "findExistingProgramId fallback to insert-only for key=" + providerId, t);
        }
        return null;
    }

    /**
     * Like findExistingProgramId, but a row must match both the preview channel id and the
     * provider id, so identical keys in other channels are ignored.
     */
    private Long findExistingPreviewProgramId(ContentResolver resolver, long channelId, String providerId) {
        String[] projection = {
                "_id",
                "channel_id",
                "internal_provider_id"
        };
        try (Cursor cursor = resolver.query(
                p1.g_2.a,
                projection,
                null,
                null,
                null)) {
            if (cursor == null) return null;
            int idIndex = cursor.getColumnIndex("_id");
            int channelIndex = cursor.getColumnIndex("channel_id");
            int providerIndex = cursor.getColumnIndex("internal_provider_id");
            if (idIndex < 0 || channelIndex < 0 || providerIndex < 0) return null;
            while (cursor.moveToNext()) {
                long rowChannelId = cursor.getLong(channelIndex);
                String rowProviderId = cursor.getString(providerIndex);
                if (rowProviderId != null
                        && rowChannelId == channelId
                        && rowProviderId.equals(providerId)) {
                    return cursor.getLong(idIndex);
                }
            }
        } catch (Throwable t) {
            Log.w("WatchNextManager", "findExistingPreviewProgramId failed providerId=" + providerId + " channelId=" + channelId, t);
        }
        return null;
    }

    /**
     * Deletes the first row found with this provider id and reports whether the delete affected
     * any row; when nothing is found it returns false.
     */
    private boolean removeExistingWatchNextProgram(ContentResolver resolver, String providerId) {
        Long existingId = findExistingProgramId(resolver, providerId);
        boolean removed = false;
        if (existingId != null) {
            long existingIdValue = existingId;
            removed = resolver.delete(
                    ContentUris.withAppendedId(p1.h_2.a, existingIdValue),
                    null,
                    null) > 0;
            Log.d("WatchNextManager", "removeExistingWatchNextProgram providerId=" + providerId + " existingId=" + existingIdValue + " deleted=" + removed);
        }
        return removed;
    }

    /**
     * Returns false when no preview channel is stored, true when the channel has no program with
     * this key, and otherwise whether the delete removed a row.
     */
    private boolean removePreviewProgram(String providerId) {
        Long channelId = getPreviewChannelId();
        if (channelId == null) return false;
        long channelIdValue = channelId;
        try {
            ContentResolver resolver = context.getContentResolver();
            Long existingId = findExistingPreviewProgramId(resolver, channelIdValue, providerId);
            if (existingId == null) {
                return true;
            }
            boolean removed = resolver.delete(
                    ContentUris.withAppendedId(p1.g_2.a, existingId),
                    null,
                    null) > 0;
            Log.d("WatchNextManager", "previewProgram remove providerId=" + providerId + " channelId=" + channelIdValue + " existingId=" + existingId + " deleted=" + removed);
            return removed;
        } catch (Throwable t) {
            Log.e("WatchNextManager", "removePreviewProgram failed providerId=" + providerId + " channelId=" + channelIdValue, t);
            return false;
        }
    }

    /**
     * Live programs have no real length, so they are written with a fixed 1000 ms duration and 1
     * ms position.
     */
    private boolean upsertPreviewLiveProgram(
            String providerId,
            String title,
            String description,
            Uri playbackIntentUri,
            String channelLogoUrl,
            long savedAtMs) {
        return upsertPreviewProgram(
                providerId,
                title,
                description,
                playbackIntentUri,
                channelLogoUrl,
                1000L,
                1L,
                savedAtMs);
    }

    /**
     * Passes the clamped duration and position from upsertTimeshift through unchanged.
     */
    private boolean upsertPreviewTimeshiftProgram(
            String providerId,
            String title,
            String description,
            Uri playbackIntentUri,
            String posterUrl,
            long durationMs,
            long positionMs,
            long savedAtMs) {
        return upsertPreviewProgram(
                providerId,
                title,
                description,
                playbackIntentUri,
                posterUrl,
                durationMs,
                positionMs,
                savedAtMs);
    }

    /**
     * The shared insert-or-update for preview programs. It creates the preview channel first
     * through ensurePreviewChannelId, so the first upsert is what brings the channel into
     * existence, and it returns false if no channel can be obtained.
     */
    private boolean upsertPreviewProgram(
            String providerId,
            String title,
            String description,
            Uri playbackIntentUri,
            String posterUrl,
            long durationMs,
            long positionMs,
            long savedAtMs) {
        Long channelId = ensurePreviewChannelId();
        if (channelId == null) return false;
        long channelIdValue = channelId;
        try {
            ContentResolver resolver = context.getContentResolver();
            Long existingId = findExistingPreviewProgramId(resolver, channelIdValue, providerId);
            C0.e programBuilder = new p1.d_2();
            ContentValues programFields = programBuilder.b;
            programFields.put("channel_id", channelId);
            programFields.put("type", TvContract.PreviewPrograms.TYPE_CLIP);
            programFields.put("title", title);
            programFields.put("short_description", description);
            programFields.put("poster_art_aspect_ratio", TvContract.PreviewPrograms.ASPECT_RATIO_16_9);
            programFields.put("intent_uri", playbackIntentUri != null ? playbackIntentUri.toString() : null);
            programFields.put("internal_provider_id", providerId);
            // Duration is floored at 1 ms and position at 0 after narrowing to int.
            int duration = (int) durationMs;
            programFields.put("duration_millis", duration < 1 ? 1 : duration);
            int position = (int) positionMs;
            programFields.put("last_playback_position_millis", position < 0 ? 0 : position);
            // Newer saves rank higher in the preview channel.
            int weight = (int) (savedAtMs / 1000L);
            programFields.put("weight", weight < 1 ? 1 : weight);

            // A poster parse failure is swallowed, leaving the program without poster art rather
            // than failing the write.
            if (posterUrl != null && !StringsKt.isBlank(posterUrl)) {
                try {
                    Uri posterUri = Uri.parse(posterUrl);
                    programFields.put(
                            "poster_art_uri",
                            posterUri != null ? posterUri.toString() : null);
                } catch (Throwable ignored) {
                }
            }

            p1.e program = new p1.e();
            program.a = programFields;
            ContentValues values = program.b();

            // Inserts when no program with this key exists in the channel; otherwise updates that
            // row. The return value reflects only this insert or update.
            if (existingId == null) {
                Uri uri = resolver.insert(p1.g_2.a, values);
                boolean inserted = uri != null;
                Log.d("WatchNextManager", "previewProgram insert providerId=" + providerId + " channelId=" + channelIdValue + " inserted=" + inserted);
                return inserted;
            } else {
                long existingIdValue = existingId;
                int updateCount = resolver.update(
                        ContentUris.withAppendedId(p1.g_2.a, existingIdValue),
                        values,
                        null,
                        null);
                boolean updated = updateCount > 0;
                Log.d("WatchNextManager", "previewProgram update providerId=" + providerId + " channelId=" + channelIdValue + " existingId=" + existingId + " updated=" + updated);
                return updated;
            }
        } catch (Throwable t) {
            Log.e("WatchNextManager", "upsertPreviewProgram failed providerId=" + providerId + " channelId=" + channelIdValue, t);
            return false;
        }
    }

    /**
     * A Watch Next row counts as app-owned if its provider id starts with "live:" or contains "|",
     * as session keys do, or if its content id starts with "live:" or "timeshift:". For example,
     * provider id "7|0|60000" qualifies.
     */
    private boolean isAppOwnedWatchNext(String providerId, String contentId) {
        return StringsKt.startsWith(providerId, "live:", false)
                || StringsKt.contains(providerId, "|", false)
                || StringsKt.startsWith(contentId, "live:", false)
                || StringsKt.startsWith(contentId, "timeshift:", false);
    }

    /**
     * Joins the channel id, start and end with "|", for example channel 7, start 1000 and end 5000
     * give "7|1000|5000"; the "|" is what isAppOwnedWatchNext relies on.
     */
    private String sessionKey(String channelId, long startTimeMs, long endTimeMs) {
        return channelId + "|" + startTimeMs + "|" + endTimeMs;
    }
}

/*
 * Drives a single PlayerImpl on the test's main thread and checks its playlist, seek and
 * play-state bookkeeping by reading internal fields directly. Operations update playbackInfo at
 * once, and the engine's own looper acknowledges them. settle runs that looper and then the main
 * one so that the player takes the acknowledgements. The player is released after each test.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import engine.PlayerImpl;
import engine.SourceEntry;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import media.MediaEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import source.ItemOverrideTimeline;

/** BasePlayer's playlist, seek and play operations on the engine's PlayerImpl. */
@RunWith(RobolectricTestRunner.class)
public class PlayerImplTest {
    private final PlayerImpl player = new PlayerImpl();

    @After
    public void release() {
        player.release();
    }

    /** Lets the engine's thread acknowledge the operations and the player take the acknowledgements. */
    private void settle() {
        // Order matters: the engine's looper must process the operations before the main looper
        // can deliver the acknowledgements it posted.
        shadowOf(player.internalPlayer.handler.androidHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SourceEntry entry(int index) {
        return (SourceEntry) player.sourceEntries.get(index);
    }

    private String uri(int index) {
        return player.playbackInfo.timeline.getItem(index).uri;
    }

    @Test
    public void replacingWithTheSameUriKeepsTheEntryAndShowsTheNewItem() {
        player.replaceMediaItem(new MediaEntry("a"), 0);
        SourceEntry first = entry(0);
        Object uid = player.playbackInfo.periodId.periodUid;
        MediaEntry same = new MediaEntry("a");
        // After two replaces with the same URI, the entry and the period uid survive and the
        // timeline shows the new MediaEntry object. The second replace also does not wrap the
        // override timeline inside another one.
        player.replaceMediaItem(same, 0);
        player.replaceMediaItem(same, 0);
        assertSame(first, entry(0));
        assertSame(same, player.playbackInfo.timeline.getItem(0));
        assertSame(uid, player.playbackInfo.periodId.periodUid);
        assertFalse(((ItemOverrideTimeline) first.timeline).wrapped instanceof ItemOverrideTimeline);
    }

    @Test
    public void replacingWithAnotherUriPutsANewEntryInItsPlace() {
        player.replaceMediaItem(new MediaEntry("a"), 0);
        player.replaceMediaItem(new MediaEntry("b"), 1);
        SourceEntry old = entry(0);
        Object uid = player.playbackInfo.periodId.periodUid;
        // A different URI at index 0 swaps in a new entry with its own uid, which becomes the
        // current period. Index 1 and the item count stay untouched.
        player.replaceMediaItem(new MediaEntry("c"), 0);
        assertEquals(2, player.sourceEntries.size());
        assertEquals("c", uri(0));
        assertEquals("b", uri(1));
        assertNotSame(old, entry(0));
        assertNotEquals(uid, player.playbackInfo.periodId.periodUid);
        assertSame(entry(0).uid, player.playbackInfo.periodId.periodUid);

        // An index past the end (3, with 2 items) adds nothing, while a negative index throws.
        player.replaceMediaItem(new MediaEntry("d"), 3);
        assertEquals(2, player.playbackInfo.timeline.getWindowCount());
        assertThrows(IllegalArgumentException.class, () -> player.replaceMediaItem(new MediaEntry("e"), -1));
    }

    @Test
    public void clearMediaItemsEmptiesIt() {
        player.replaceMediaItem(new MediaEntry("a"), 0);
        player.replaceMediaItem(new MediaEntry("b"), 1);
        player.clearMediaItems();
        assertTrue(player.sourceEntries.isEmpty());
        assertTrue(player.playbackInfo.timeline.isEmpty());
        // Clearing an already empty playlist is harmless.
        player.clearMediaItems();
        assertTrue(player.playbackInfo.timeline.isEmpty());
    }

    @Test
    public void seekToPositionMovesInTheCurrentItemAndStartsTheSeekOnce() {
        // A seek before any item exists still sets the position, and the replace that follows
        // keeps the 3000 ms.
        player.seekToPosition(3000);
        player.replaceMediaItem(new MediaEntry("a"), 0);
        assertEquals(3000, player.playbackInfo.positionMs);
        settle();
        ShadowLog.clear();
        // Right after the seek, the position is already 5000 and the state is 2, with one
        // EventCollector log entry. After settle, the engine holds 5000 ms as 5,000,000 us and the
        // state is 3.
        player.seekToPosition(5000);
        assertEquals(5000, player.playbackInfo.positionMs);
        assertEquals(2, player.getPlaybackState());
        assertEquals(1, ShadowLog.getLogsForTag("EventCollector").size());
        settle();
        assertEquals(5_000_000L, player.internalPlayer.positionUs);
        assertEquals(3, player.getPlaybackState());

        // With seekStarted already true, a further seek logs nothing more, so the count stays at
        // 1.
        player.analyticsCollector.seekStarted = true;
        player.seekToPosition(7000);
        assertEquals(1, ShadowLog.getLogsForTag("EventCollector").size());
    }

    @Test
    public void playbackIsActiveOnlyWhenReadyPlayingAndNotSuppressed() {
        player.replaceMediaItem(new MediaEntry("a"), 0);
        player.setPlayWhenReady(true);
        // Play-when-ready alone is not enough: the engine has to acknowledge before playback
        // counts as active.
        assertFalse(player.isPlaybackActive());
        settle();
        assertTrue(player.isPlaybackActive());
        // A non-zero suppression reason turns active off even while the player is ready and
        // playing.
        player.playbackInfo.suppressionReason = 1;
        assertFalse(player.isPlaybackActive());
        player.playbackInfo.suppressionReason = 0;
        player.stop();
        // stop also clears play-when-ready.
        assertFalse(player.getPlayWhenReady());
        assertFalse(player.isPlaybackActive());
        assertEquals(Map.of(), player.getExtras());
    }

    @Test
    public void callsFromAnotherThreadAreRefused() throws InterruptedException {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread other = new Thread(() -> {
            try {
                player.replaceMediaItem(new MediaEntry("a"), 0);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        other.start();
        other.join();
        // The call from another thread throws IllegalStateException and leaves the playlist empty.
        assertTrue(failure.get() instanceof IllegalStateException);
        assertTrue(player.sourceEntries.isEmpty());
    }
}

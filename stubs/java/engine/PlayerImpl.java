package engine;

import analytics.EventCollector;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.player.BasePlayer;

import java.util.ArrayList;
import java.util.List;

import media.Timeline;

import source.MediaSource;
import source.ShuffleOrder;

import tasks.PlayerTask;

import util.Times;

/**
 * Stand-in for the player library's engine behind BasePlayer: a playlist of source entries whose
 * timeline and position it masks at once, while an InternalPlayer acknowledges each counted
 * operation. Positions are in ms.
 */
public final class PlayerImpl extends BasePlayer {
    public final ArrayList sourceEntries = new ArrayList();
    public PlaybackInfo playbackInfo = new PlaybackInfo();
    public ShuffleOrder shuffleOrder = new ShuffleOrder(0);
    public final MediaSource.Factory sourceFactory = new MediaSource.Factory();
    public final boolean lazyPreparation = false;
    public final EventCollector analyticsCollector = new EventCollector();
    public final Handler appHandler = new Handler(Looper.myLooper());
    public final PlayerTask updateListener = new PlayerTask(this, null, 0);
    public final InternalPlayer internalPlayer = new InternalPlayer(updateListener);
    public int pendingOperations;
    /** The window asked for while the timeline is empty, or -1. */
    public int maskingIndex = -1;
    public long maskingPositionMs;
    private final Thread thread = Thread.currentThread();

    public void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    public int getCurrentIndex() {
        int index = currentIndexOf(playbackInfo);
        return index == -1 ? 0 : index;
    }

    public int currentIndexOf(PlaybackInfo info) {
        return info.timeline.isEmpty() ? maskingIndex : info.timeline.indexOf(info.periodId.periodUid);
    }

    public long contentPositionOf(PlaybackInfo info) {
        return info.timeline.isEmpty() ? maskingPositionMs : info.positionMs;
    }

    /** No ads in this model, so the position is the content position. */
    public long positionOf(PlaybackInfo info) {
        return contentPositionOf(info);
    }

    public boolean isPlayingAd() {
        return false;
    }

    public int getPlaybackState() {
        return playbackInfo.playbackState;
    }

    public boolean getPlayWhenReady() {
        return playbackInfo.playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        checkThread();
        PlaybackInfo info = playbackInfo.copy();
        info.playWhenReady = playWhenReady;
        pendingOperations++;
        internalPlayer.handler.obtainMessage(1, playWhenReady).sendToTarget();
        playbackInfo = info;
    }

    /** The window uid and position for a window of timeline; on an empty one, records the masking window. */
    public Pair<Object, Long> seekPositionFor(Timeline timeline, int index, long positionMs) {
        if (timeline.isEmpty()) {
            maskingIndex = index;
            maskingPositionMs = positionMs;
            return null;
        }
        return Pair.create(timeline.getUid(index), positionMs);
    }

    /** Keeps the current window where newTimeline still has it; else the window now at its index, from its start. */
    public Pair<Object, Long> resolvePosition(Timeline oldTimeline, Timeline newTimeline, int oldIndex, long oldPositionMs) {
        Object uid = oldTimeline.isEmpty() ? null : oldTimeline.getUid(oldIndex);
        if (uid != null && newTimeline.indexOf(uid) >= 0) {
            return Pair.create(uid, oldPositionMs);
        }
        int index = Math.max(0, Math.min(oldIndex, newTimeline.getWindowCount() - 1));
        return seekPositionFor(newTimeline, index, uid == null ? oldPositionMs : 0);
    }

    public PlaybackInfo applyTimeline(PlaybackInfo info, Timeline timeline, Pair<Object, Long> position) {
        PlaybackInfo next = info.withTimeline(timeline);
        if (position == null) {
            next.periodId = PlaybackInfo.NO_PERIOD;
            next.positionMs = 0;
        } else {
            next.periodId = new PlaybackInfo.PeriodId(position.first);
            next.positionMs = position.second;
            maskingIndex = -1;
        }
        return next;
    }

    /** Removes entries fromIndex to toIndex - 1 and resolves the current window; an empty playlist ends. */
    public PlaybackInfo removeRange(PlaybackInfo info, int fromIndex, int toIndex) {
        int index = currentIndexOf(info);
        sourceEntries.subList(fromIndex, toIndex).clear();
        shuffleOrder = shuffleOrder.remove(fromIndex, toIndex);
        pendingOperations++;
        internalPlayer.handler.obtainMessage(20, shuffleOrder).sendToTarget();
        PlaylistTimeline timeline = new PlaylistTimeline(sourceEntries, shuffleOrder);
        PlaybackInfo next = applyTimeline(info, timeline, resolvePosition(info.timeline, timeline, index, contentPositionOf(info)));
        return timeline.isEmpty() && next.playbackState != 1 ? next.withPlaybackState(4) : next;
    }

    /** Replaces the playlist; without resetPosition it starts at the masking window. */
    public void setSources(List sources, boolean resetPosition) {
        int index = resetPosition ? 0 : getCurrentIndex();
        long positionMs = resetPosition ? 0 : contentPositionOf(playbackInfo);
        ArrayList holders = new ArrayList();
        sourceEntries.clear();
        for (Object source : sources) {
            SourceHolder holder = new SourceHolder((MediaSource) source, lazyPreparation);
            holders.add(holder);
            sourceEntries.add(new SourceEntry(holder.uid, holder.source));
        }
        shuffleOrder = new ShuffleOrder(sourceEntries.size());
        pendingOperations++;
        internalPlayer.handler.obtainMessage(17, new ItemListUpdate(holders, shuffleOrder, index, Times.msToUs(positionMs))).sendToTarget();
        PlaylistTimeline timeline = new PlaylistTimeline(sourceEntries, shuffleOrder);
        PlaybackInfo next = applyTimeline(playbackInfo, timeline, seekPositionFor(timeline, Math.min(index, timeline.getWindowCount() - 1), positionMs));
        playbackInfo = next.withPlaybackState(timeline.isEmpty() ? 4 : 2);
    }

    public void updatePlaybackInfo(PlaybackInfo info, int timelineChangeReason, boolean positionDiscontinuity, int discontinuityReason, long discontinuityPositionMs, int oldIndex) {
        playbackInfo = info;
        // A reported seek (reason 1) ends the seek, so the next one sends its start event again.
        if (positionDiscontinuity && discontinuityReason == 1) {
            analyticsCollector.seekStarted = false;
        }
    }

    /** Takes the InternalPlayer's acknowledgement; with none pending, a buffering player with windows is ready. */
    public void handleInfoUpdate(InfoUpdate update) {
        pendingOperations -= update.operationAcks;
        if (pendingOperations == 0 && playbackInfo.playbackState == 2 && !playbackInfo.timeline.isEmpty()) {
            playbackInfo = playbackInfo.withPlaybackState(3);
        }
    }

    public void release() {
        internalPlayer.release();
    }
}

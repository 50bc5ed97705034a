package engine;

import media.Timeline;

/**
 * Stand-in for the player library's playback info. playbackState is 1 idle, 2 buffering, 3 ready
 * or 4 ended; positionMs is the position in the current window.
 */
public final class PlaybackInfo {
    /** The period of no window, while the timeline is empty. */
    public static final PeriodId NO_PERIOD = new PeriodId(new Object());

    public Timeline timeline = Timeline.EMPTY;
    public PeriodId periodId = NO_PERIOD;
    public int playbackState = 1;
    public boolean playWhenReady;
    public int suppressionReason;
    public long positionMs;

    public PlaybackInfo copy() {
        PlaybackInfo info = new PlaybackInfo();
        info.timeline = timeline;
        info.periodId = periodId;
        info.playbackState = playbackState;
        info.playWhenReady = playWhenReady;
        info.suppressionReason = suppressionReason;
        info.positionMs = positionMs;
        return info;
    }

    public PlaybackInfo withTimeline(Timeline timeline) {
        PlaybackInfo info = copy();
        info.timeline = timeline;
        return info;
    }

    public PlaybackInfo withPlaybackState(int playbackState) {
        PlaybackInfo info = copy();
        info.playbackState = playbackState;
        return info;
    }

    /** Stand-in for the player library's period id: the uid of the current window. */
    public static final class PeriodId {
        public final Object periodUid;

        public PeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }
    }
}

package engine;

import media.Timeline;

/** Stand-in for the player library's seek message payload. */
public final class SeekTarget {
    public final Timeline timeline;
    public final int windowIndex;
    public final long positionUs;

    public SeekTarget(Timeline timeline, int windowIndex, long positionUs) {
        this.timeline = timeline;
        this.windowIndex = windowIndex;
        this.positionUs = positionUs;
    }
}

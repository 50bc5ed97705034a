package engine;

import media.Timeline;

import source.MaskingSource;

/** Stand-in for the player library's playlist entry: its uid, source and current timeline. */
public final class SourceEntry {
    public final Object uid;
    public final MaskingSource source;
    public Timeline timeline;

    public SourceEntry(Object uid, MaskingSource source) {
        this.uid = uid;
        this.source = source;
        timeline = source.timeline;
    }
}

package engine;

import source.MaskingSource;
import source.MediaSource;

/** Stand-in for the player library's playlist holder: a new uid and the masked source. */
public final class SourceHolder {
    public final Object uid = new Object();
    public final MaskingSource source;

    /** Lazy preparation means nothing in this model. */
    public SourceHolder(MediaSource source, boolean lazyPreparation) {
        this.source = new MaskingSource(source);
    }
}

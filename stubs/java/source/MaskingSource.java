package source;

import media.Timeline;

/** Stand-in for the player library's masking source: its inner source as a one-window timeline. */
public final class MaskingSource {
    public final MediaSource inner;
    public final Timeline timeline;

    public MaskingSource(MediaSource inner) {
        this.inner = inner;
        timeline = new Timeline(this, inner.item);
    }
}

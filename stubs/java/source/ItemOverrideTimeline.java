package source;

import media.MediaEntry;
import media.Timeline;

/** Stand-in for the player library's timeline that shows another media item in wrapped's windows. */
public final class ItemOverrideTimeline extends Timeline {
    public final Timeline wrapped;

    public ItemOverrideTimeline(Timeline wrapped, MediaEntry item) {
        this.wrapped = wrapped;
        for (int i = 0; i < wrapped.getWindowCount(); i++) {
            uids.add(wrapped.getUid(i));
            items.add(item);
        }
    }
}

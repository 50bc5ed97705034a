package source;

import media.MediaEntry;

/** Stand-in for the player library's media source: one media item. */
public class MediaSource {
    public final MediaEntry item;

    public MediaSource(MediaEntry item) {
        this.item = item;
    }

    /** A source takes a new item in place only for the same uri. */
    public boolean canUpdate(MediaEntry newItem) {
        return item.uri.equals(newItem.uri);
    }

    /** Stand-in for the player library's media source factory. */
    public static final class Factory {
        public MediaSource createSource(MediaEntry item) {
            return new MediaSource(item);
        }
    }
}

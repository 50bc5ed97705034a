package media;

import java.util.ArrayList;

/** Stand-in for the player library's timeline: a list of windows, each a uid and a media item. */
public class Timeline {
    public static final Timeline EMPTY = new Timeline();
    protected final ArrayList<Object> uids = new ArrayList<>();
    protected final ArrayList<MediaEntry> items = new ArrayList<>();

    protected Timeline() {
    }

    /** A timeline of one window. */
    public Timeline(Object uid, MediaEntry item) {
        uids.add(uid);
        items.add(item);
    }

    public boolean isEmpty() {
        return uids.isEmpty();
    }

    public int getWindowCount() {
        return uids.size();
    }

    public Object getUid(int index) {
        return uids.get(index);
    }

    public MediaEntry getItem(int index) {
        return items.get(index);
    }

    /** The index of the window with this uid, or -1. */
    public int indexOf(Object uid) {
        return uids.indexOf(uid);
    }
}

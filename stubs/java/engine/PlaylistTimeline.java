package engine;

import java.util.List;

import media.Timeline;

import source.ShuffleOrder;

/** Stand-in for the player library's playlist timeline: each entry's window in order, under its uid. */
public final class PlaylistTimeline extends Timeline {
    public PlaylistTimeline(List entries, ShuffleOrder shuffleOrder) {
        for (Object element : entries) {
            SourceEntry entry = (SourceEntry) element;
            uids.add(entry.uid);
            items.add(entry.timeline.getItem(0));
        }
    }
}

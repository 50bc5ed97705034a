package analytics;

import android.os.SystemClock;
import android.util.Log;

/** Stand-in for the player library's analytics collector: it logs each event it is sent. */
public final class EventCollector {
    /** Set while a seek-start event is out and its seek not yet reported. */
    public boolean seekStarted;

    public EventTime currentEventTime() {
        return new EventTime(SystemClock.elapsedRealtime());
    }

    public void sendEvent(EventTime eventTime, int eventId, EventCallback callback) {
        Log.d("EventCollector", "event " + eventId + " type " + callback.type + " at " + eventTime.realtimeMs + "ms");
    }
}

package analytics;

/** Stand-in for the player library's analytics listener call: which event, and when. */
public final class EventCallback {
    public final EventTime eventTime;
    public final int type;

    public EventCallback(EventTime eventTime, int type) {
        this.eventTime = eventTime;
        this.type = type;
    }
}

package media;

/** Stand-in for the player library's media item: its uri. */
public final class MediaEntry {
    public final String uri;

    public MediaEntry(String uri) {
        this.uri = uri;
    }
}

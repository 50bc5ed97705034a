package engine;

/** Stand-in for the player library's playback info update: how many operations it acknowledges. */
public final class InfoUpdate {
    public final PlaybackInfo playbackInfo;
    public int operationAcks;

    public InfoUpdate(PlaybackInfo playbackInfo) {
        this.playbackInfo = playbackInfo;
    }

    public void addOperations(int count) {
        operationAcks += count;
    }
}

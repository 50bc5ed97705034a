package extractor;

/** Stand-in for the player library's track output. */
public interface TrackOutput {
}

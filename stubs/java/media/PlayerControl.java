package media;

/** Stand-in for the player library's player interface. */
public interface PlayerControl {
}

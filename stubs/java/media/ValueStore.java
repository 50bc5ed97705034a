package media;

/** Stand-in for the player library's value store. */
public final class ValueStore {
}

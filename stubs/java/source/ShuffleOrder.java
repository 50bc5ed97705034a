package source;

/** Stand-in for the player library's shuffle order: unshuffled, so its length is all it holds. */
public final class ShuffleOrder {
    public final int length;

    public ShuffleOrder(int length) {
        this.length = length;
    }

    public ShuffleOrder insert(int index, int count) {
        return new ShuffleOrder(length + count);
    }

    public ShuffleOrder remove(int fromIndex, int toIndex) {
        return new ShuffleOrder(length - (toIndex - fromIndex));
    }
}

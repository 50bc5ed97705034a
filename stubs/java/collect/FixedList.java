package collect;

/** Stand-in for the player library's immutable list factory. */
public final class FixedList {
    private FixedList() {
    }

    public static FixedArrayList of(Object element) {
        return new FixedArrayList(new Object[]{element});
    }
}

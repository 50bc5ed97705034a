package collect;

/** Stand-in for the player library's immutable list. */
public final class FixedArrayList {
    public final int size;
    private final Object[] elements;

    FixedArrayList(Object[] elements) {
        this.elements = elements;
        size = elements.length;
    }

    public Object get(int index) {
        return elements[index];
    }
}

package media;

/** Stand-in for the player library's labelled value. */
public class LabeledValue {
    public final String label;
    public final Object value;
    public final boolean flag;
    public final int type;

    public LabeledValue(String label, Object value, boolean flag, int type) {
        this.label = label;
        this.value = value;
        this.flag = flag;
        this.type = type;
    }
}

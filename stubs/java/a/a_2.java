package a;

/** androidx.core's WindowInsetsControllerCompat under its shipped name. */
public abstract class a_2 {
    /** Hides the system bars. */
    public abstract void k0();

    /** Lets a swipe show the hidden system bars for a while. */
    public abstract void N();

    /** Shows the system bars. */
    public abstract void m0();
}

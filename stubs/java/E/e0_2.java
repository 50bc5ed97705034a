package E;

import android.view.Window;

/** androidx.core's insets controller for API 35 and up, under its shipped name. */
public final class e0_2 extends c0_2 {
    public e0_2(Window window, A2.b_2 view, int mode) {
        super(window, view, mode);
    }
}

package E;

import android.view.Window;

/** androidx.core's insets controller for API 26 to 29, under its shipped name. */
public final class d0_2 extends c0_2 {
    public d0_2(Window window, A2.b_2 view, int mode) {
        super(window, view, mode);
    }
}

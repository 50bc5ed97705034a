package A;

import android.view.Window;

/** androidx.core's WindowCompat under its shipped name: whether the decor fits system windows. */
public final class a_2 {
    private a_2() {
    }

    /** API 30 and up. */
    public static void c(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }

    /** API 35 and up. */
    public static void d(Window window, boolean decorFitsSystemWindows) {
        c(window, decorFitsSystemWindows);
    }
}

package O1;

import android.view.WindowManager;

/** androidx.core's layout-params helper under its shipped name. */
public final class e {
    private e() {
    }

    public static void k(WindowManager.LayoutParams attrs, int layoutInDisplayCutoutMode) {
        attrs.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}

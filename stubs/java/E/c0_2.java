package E;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * androidx.core's insets controller under its shipped name: mode 1 works through the window's
 * WindowInsetsController (API 30 and up), mode 0 through the decor view's system-UI flags.
 */
public class c0_2 extends a.a_2 {
    private static final int BAR_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    private final Window window;
    private final A2.b_2 view;
    private final int mode;

    public c0_2(Window window, A2.b_2 view, int mode) {
        this.window = window;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public void k0() {
        if (mode == 1) {
            window.getInsetsController().hide(WindowInsets.Type.systemBars());
        } else {
            setFlags(BAR_FLAGS, true);
        }
    }

    @Override
    public void N() {
        if (mode == 1) {
            window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            // Mode 0 here only adds IMMERSIVE_STICKY; androidx's flag-based controller also clears
            // SYSTEM_UI_FLAG_IMMERSIVE for this behaviour.
            setFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true);
        }
    }

    @Override
    public void m0() {
        if (mode == 1) {
            window.getInsetsController().show(WindowInsets.Type.systemBars());
        } else {
            setFlags(BAR_FLAGS, false);
        }
    }

    private void setFlags(int flags, boolean on) {
        int current = view.a.getSystemUiVisibility();
        view.a.setSystemUiVisibility(on ? current | flags : current & ~flags);
    }
}

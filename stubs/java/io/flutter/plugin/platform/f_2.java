package io.flutter.plugin.platform;

import android.view.View;

/** Stand-in for Flutter's platform view. */
public interface f_2 {
    View getView();

    void dispose();
}

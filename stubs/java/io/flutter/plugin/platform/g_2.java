package io.flutter.plugin.platform;

import android.content.Context;

/** Stand-in for Flutter's platform-view factory. */
public abstract class g_2 {
    public abstract f_2 create(Context context, int viewId, Object args);
}

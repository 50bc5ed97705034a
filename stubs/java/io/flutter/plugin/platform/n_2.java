package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;

/** Stand-in for Flutter's platform-view controller: the factories by view type, and view creation. */
public final class n_2 {
    public final HashMap<String, g_2> j = new HashMap<>();
    private final Context context;

    public n_2(Context context) {
        this.context = context;
    }

    /** Creates a view of a registered type, as the Dart side asks for one. */
    public f_2 create(String viewType, int viewId, Object args) {
        return j.get(viewType).create(context, viewId, args);
    }
}

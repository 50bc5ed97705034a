package x2;

import android.content.Context;

import io.flutter.embedding.android.t_2;
import io.flutter.plugin.platform.n_2;

/** Stand-in for Flutter's engine: c.m is its messenger, s.i its platform-view controller. */
public final class c_2 {
    public final a_2 c = new a_2(new t_2());
    public final b_2 s;

    public c_2(Context context) {
        s = new b_2(new n_2(context));
    }
}

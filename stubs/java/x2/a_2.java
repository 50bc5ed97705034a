package x2;

import io.flutter.embedding.android.t_2;

/** Stand-in for the engine's Dart executor, which holds the messenger. */
public final class a_2 {
    public final t_2 m;

    public a_2(t_2 messenger) {
        m = messenger;
    }
}

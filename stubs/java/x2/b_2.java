package x2;

import io.flutter.plugin.platform.n_2;

/** Stand-in for the engine's plugin registry, which holds the platform-view controller. */
public final class b_2 {
    public final n_2 i;

    public b_2(n_2 controller) {
        i = controller;
    }
}

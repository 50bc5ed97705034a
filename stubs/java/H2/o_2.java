package H2;

import io.flutter.embedding.android.t_2;

/** Stand-in for Flutter's MethodChannel on the messenger stand-in. */
public final class o_2 {
    private final t_2 messenger;
    private final String name;

    public o_2(t_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of the Dart side's calls; null removes it. */
    public void b(m_2 handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    /** Sends a call to the Dart side, which only records it; no answer comes back. */
    public void a(String method, Object arguments, n_2 callback) {
        messenger.sent.add(new Object[]{name, method, arguments});
    }
}

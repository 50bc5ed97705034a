package io.flutter.embedding.android;

import H2.l_2;
import H2.m_2;
import H2.n_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for Flutter's binary messenger: it routes the Dart side's calls to the handler set for
 * each channel and keeps what Java sent to the Dart side, for the Dart side to read.
 */
public final class t_2 {
    public final HashMap<String, m_2> handlers = new HashMap<>();
    /** Each call Java sent to the Dart side, in order: channel name, method, arguments. */
    public final ArrayList<Object[]> sent = new ArrayList<>();

    /** Delivers a call from the Dart side; the reply holds the handler's answer once it gives one. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        m_2 handler = handlers.get(channel);
        if (handler == null) {
            reply.a();
        } else {
            handler.a(new l_2(method, arguments), reply);
        }
        return reply;
    }

    /** What the Dart side receives for one call. */
    public static final class Reply implements n_2 {
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
        }

        @Override
        public void a() {
            answered = true;
            notImplemented = true;
        }
    }
}

package H2;

import java.util.Map;

/** Stand-in for Flutter's MethodCall: a is the method, b the arguments. */
public final class l_2 {
    public final String a;
    public final Object b;

    public l_2(String method, Object arguments) {
        a = method;
        b = arguments;
    }

    /** One argument of a map; null without arguments. */
    public Object a(String key) {
        return b == null ? null : ((Map<?, ?>) b).get(key);
    }
}

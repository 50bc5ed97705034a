package dev.lanvonix.tv;

import java.util.Map;

import kotlin.text.StringsKt;

/** Reads WatchNextManager's values out of the Flutter side's argument map. */
public final class WatchNextManagerKt {
    private WatchNextManagerKt() {
    }

    /** The value as text; "" when it is absent or null. */
    public static String stringValue(Map<?, ?> args, String key) {
        String value = stringValueOrNull(args, key);
        return value != null ? value : "";
    }

    public static String stringValueOrNull(Map<?, ?> args, String key) {
        Object value = args.get(key);
        return value != null ? value.toString() : null;
    }

    /** Dart ints arrive as Integer or Long; numeric text is parsed too. Anything else is null. */
    public static Long longValue(Map<?, ?> args, String key) {
        Object value = args.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value instanceof String ? StringsKt.toLongOrNull((String) value) : null;
    }
}

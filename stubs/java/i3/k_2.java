package i3;

import kotlin.text.StringsKt;

/** Kotlin's number parsing under its shipped name, handed on to kotlin-stdlib. */
public final class k_2 {
    private k_2() {
    }

    public static Long x0(String text) {
        return StringsKt.toLongOrNull(text);
    }
}

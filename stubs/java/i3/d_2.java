package i3;

import kotlin.text.StringsKt;

/** Kotlin's text helpers under their shipped names, handed on to kotlin-stdlib. */
public final class d_2 {
    private d_2() {
    }

    public static CharSequence M0(String text) {
        return StringsKt.trim((CharSequence) text);
    }

    public static boolean H0(String text) {
        return StringsKt.isBlank(text);
    }
}

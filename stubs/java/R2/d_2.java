package R2;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's collection helpers under their shipped name, handed on to kotlin-stdlib. */
public final class d_2 {
    private d_2() {
    }

    /** The first element, or null for an empty list. */
    public static Object Y(List<?> list) {
        return CollectionsKt.firstOrNull(list);
    }
}

package Q2;

import kotlin.Pair;

/** Kotlin's Pair under its shipped name; kotlin.Pair is final, so this one holds it. */
public final class b_2 {
    public final Pair<Object, Object> pair;

    public b_2(Object first, Object second) {
        pair = new Pair<>(first, second);
    }
}

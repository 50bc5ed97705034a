package R2;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Kotlin's map builders under their shipped names, handed on to kotlin-stdlib. */
public final class o_2 {
    private o_2() {
    }

    public static HashMap<Object, Object> h0(Q2.b_2... pairs) {
        return MapsKt.hashMapOf(pairsOf(pairs));
    }

    public static Map<Object, Object> j0(Q2.b_2... pairs) {
        return MapsKt.mapOf(pairsOf(pairs));
    }

    private static Pair<Object, Object>[] pairsOf(Q2.b_2[] pairs) {
        @SuppressWarnings("unchecked")
        Pair<Object, Object>[] result = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            result[i] = pairs[i].pair;
        }
        return result;
    }
}

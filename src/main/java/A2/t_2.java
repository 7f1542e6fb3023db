package A2;

import java.util.LinkedHashMap;
import java.util.Map;

import z2.c_2;

public final class t_2 {
    private t_2() {
    }

    // A map of the pairs in their order; a later pair replaces an earlier one with the same key.
    @SafeVarargs
    public static <K, V> Map<K, V> h0(c_2<K, V>... pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (c_2<K, V> pair : pairs) {
            map.put(pair.c, pair.d);
        }
        return map;
    }
}

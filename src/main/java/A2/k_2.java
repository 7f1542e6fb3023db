package A2;

import java.util.Collection;

public final class k_2 {
    private k_2() {
    }

    // The collection's size, or 10 for an iterable of unknown size.
    public static int V(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}

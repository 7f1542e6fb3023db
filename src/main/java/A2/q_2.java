package A2;

import java.util.Collections;
import java.util.List;

public final class q_2 {
    // The empty list.
    public static final List<Object> c = Collections.emptyList();

    private q_2() {
    }
}

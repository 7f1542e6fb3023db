package E2;

import java.util.List;

// A list of an enum's entries.
public interface a_2<E> extends List<E> {
}

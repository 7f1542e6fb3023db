package E2;

import java.util.AbstractList;

// An enum's entries, in declaration order, as a read-only list.
public final class b_2<E extends Enum<E>> extends AbstractList<E> implements a_2<E> {
    private final E[] entries;

    public b_2(E[] entries) {
        this.entries = entries;
    }

    @Override
    public E get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}

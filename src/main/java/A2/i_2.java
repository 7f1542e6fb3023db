package A2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class i_2 {
    private i_2() {
    }

    // The elements in iteration order.
    public static <T> List<T> c0(Iterable<? extends T> iterable) {
        ArrayList<T> list = new ArrayList<>();
        for (T element : iterable) {
            list.add(element);
        }
        return list;
    }

    // A new list of the elements, sorted by the comparator; equal elements keep their order.
    public static <T> List<T> a0(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        List<T> list = c0(iterable);
        list.sort(comparator);
        return list;
    }
}

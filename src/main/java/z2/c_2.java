package z2;

// A pair.
public final class c_2<A, B> {
    public final A c;
    public final B d;

    public c_2(A first, B second) {
        this.c = first;
        this.d = second;
    }
}

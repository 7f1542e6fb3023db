package runtime;

// A mutable holder, for a value that a callee may replace.
public final class ObjectHolder {
    public Object value;
}

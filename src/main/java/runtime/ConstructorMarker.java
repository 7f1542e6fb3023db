package runtime;

// Marks the Companion constructors that take it; no instance is ever made.
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}

package L2;

// Marks Sp5VpnPlugin.Companion's public constructor; no instance is ever made.
public final class e_2 {
    private e_2() {
    }
}

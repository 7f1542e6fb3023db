package L2;

import runtime.Checks;

// The same checks as runtime.Checks, under the names that Sp5VpnPlugin and SplitTunnelRules call.
public final class h {
    private h() {
    }

    public static void e(String name, Object value) {
        Checks.checkParameterNotNull(name, value);
    }

    public static void d(String expression, Object value) {
        Checks.checkExpressionNotNull(expression, value);
    }

    public static boolean a(Object first, Object second) {
        return Checks.areEqual(first, second);
    }

    public static void b(Object value) {
        Checks.checkNotNull(value);
    }

    public static void g(String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }
}

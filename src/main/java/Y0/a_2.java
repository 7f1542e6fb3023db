package Y0;

import java.io.Closeable;
import java.io.IOException;

public final class a_2 {
    private a_2() {
    }

    /**
     * Closes the closeable. When a throwable is already on its way, a close error is added to it
     * as suppressed; otherwise the close error is thrown.
     */
    public static void g(Closeable closeable, Throwable cause) throws IOException {
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}

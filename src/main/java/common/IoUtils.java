package common;

import zipfs.BufferedInput;
import zipfs.ZipSource;

public final class IoUtils {
    private IoUtils() {
    }

    public static BufferedInput buffer(ZipSource source) {
        return new BufferedInput(source);
    }

    public static void addSuppressed(Throwable error, Throwable suppressed) {
        error.addSuppressed(suppressed);
    }
}

package zipinternal;

import java.io.IOException;

import zipfs.BufferedInput;

public final class ZipFiles {
    private ZipFiles() {
    }

    public static String hex(int value) {
        return "0x" + Integer.toHexString(value);
    }

    /**
     * Walks the extra field's blocks (header id and data size, each 16-bit, then the data). The
     * handler reads the blocks it knows; the others are skipped.
     */
    public static void readExtra(BufferedInput input, int extraSize, ExtraFieldHandler handler) throws IOException {
        long remaining = extraSize;
        while (remaining != 0) {
            if (remaining < 4) {
                throw new IOException("bad zip: truncated header in extra field");
            }
            int headerId = input.readShortLe() & 0xffff;
            int dataSize = input.readShortLe() & 0xffff;
            remaining -= 4;
            if (remaining < dataSize) {
                throw new IOException("bad zip: truncated value in extra field");
            }
            if (!handler.handle(headerId, dataSize)) {
                input.skip(dataSize);
            }
            remaining -= dataSize;
        }
    }
}

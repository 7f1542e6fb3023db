package zipfs;

import java.io.EOFException;
import java.util.Arrays;

// Bytes written at the end and read from the front.
public final class DataBuffer {
    private byte[] data = new byte[8192];
    private int start;
    private int end;

    public int size() {
        return end - start;
    }

    public void write(byte[] bytes, int count) {
        if (end + count > data.length) {
            byte[] grown = new byte[Math.max(data.length, size() + count)];
            System.arraycopy(data, start, grown, 0, size());
            end = size();
            start = 0;
            data = grown;
        }
        System.arraycopy(bytes, 0, data, end, count);
        end += count;
    }

    public byte readByte() throws EOFException {
        if (start == end) {
            throw new EOFException();
        }
        return data[start++];
    }

    // Drops up to count bytes from the front and returns how many were dropped.
    public long skip(long count) {
        int skipped = (int) Math.min(count, size());
        start += skipped;
        return skipped;
    }
}

package zipfs;

import java.io.EOFException;
import java.io.IOException;

// Reads little-endian numbers from a source, through a buffer.
public final class BufferedInput {
    private final ZipSource source;
    private final DataBuffer buffer = new DataBuffer();

    public BufferedInput(ZipSource source) {
        this.source = source;
    }

    // Fills the buffer to at least count bytes; fails at the source's end.
    private void require(long count) throws IOException {
        while (buffer.size() < count) {
            if (source.read(buffer, 8192) == -1) {
                throw new EOFException();
            }
        }
    }

    public byte readByte() throws IOException {
        require(1);
        return buffer.readByte();
    }

    public short readShortLe() throws IOException {
        require(2);
        return (short) ((buffer.readByte() & 0xff) | (buffer.readByte() & 0xff) << 8);
    }

    public int readIntLe() throws IOException {
        return (readShortLe() & 0xffff) | readShortLe() << 16;
    }

    public void close() throws IOException {
        source.close();
    }

    public void skip(long count) throws IOException {
        while (count > 0) {
            require(1);
            count -= buffer.skip(count);
        }
    }
}

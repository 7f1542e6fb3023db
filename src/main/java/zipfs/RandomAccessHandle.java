package zipfs;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A read-only handle on a file. The file stays open until the handle and every source opened
 * from it are closed, so a source may still be read after its handle is closed.
 */
public final class RandomAccessHandle implements Closeable {
    private final FileChannel channel;
    private boolean closed;
    private int openSources;

    public RandomAccessHandle(FileChannel channel) {
        this.channel = channel;
    }

    // A source that reads the file from offset on.
    public synchronized ZipSource sourceAt(long offset) {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        openSources++;
        return new ZipSource() {
            private long position = offset;
            private boolean sourceClosed;

            @Override
            public long read(DataBuffer sink, long byteCount) throws IOException {
                ByteBuffer bytes = ByteBuffer.allocate((int) Math.min(byteCount, 8192));
                int count = channel.read(bytes, position);
                if (count == -1) {
                    return -1;
                }
                position += count;
                sink.write(bytes.array(), count);
                return count;
            }

            @Override
            public void close() throws IOException {
                if (!sourceClosed) {
                    sourceClosed = true;
                    release();
                }
            }
        };
    }

    @Override
    public synchronized void close() throws IOException {
        if (!closed) {
            closed = true;
            if (openSources == 0) {
                channel.close();
            }
        }
    }

    private synchronized void release() throws IOException {
        openSources--;
        if (closed && openSources == 0) {
            channel.close();
        }
    }
}

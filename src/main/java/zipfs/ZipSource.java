/*
 * Closeable byte source whose read copies up to byteCount bytes into a sink.
 */
package zipfs;

import java.io.Closeable;
import java.io.IOException;

public interface ZipSource extends Closeable {
    long read(DataBuffer sink, long byteCount) throws IOException;
}

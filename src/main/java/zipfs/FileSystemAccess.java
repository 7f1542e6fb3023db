package zipfs;

import java.io.IOException;

public interface FileSystemAccess {
    RandomAccessHandle openReadOnly(FsPath path) throws IOException;
}

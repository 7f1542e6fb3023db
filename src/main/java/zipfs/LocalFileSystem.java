package zipfs;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

// The local disk.
public final class LocalFileSystem implements FileSystemAccess {
    @Override
    public RandomAccessHandle openReadOnly(FsPath path) throws IOException {
        return new RandomAccessHandle(FileChannel.open(Paths.get(path.toString()), StandardOpenOption.READ));
    }
}

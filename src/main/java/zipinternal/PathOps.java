package zipinternal;

import pathsupport.PathFactory;
import zipfs.FsPath;

public final class PathOps {
    private PathOps() {
    }

    // The child itself when it is absolute, else the child under base.
    public static FsPath resolve(FsPath base, FsPath child, boolean normalize) {
        String path = child.isAbsolute() ? child.toString() : base + FsPath.SEPARATOR + child;
        return PathFactory.toPath(path, normalize);
    }
}

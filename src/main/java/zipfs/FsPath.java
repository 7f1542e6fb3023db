package zipfs;

// A path on a file system, compared by its text.
public final class FsPath {
    public static final String SEPARATOR = "/";

    private final String path;

    public FsPath(String path) {
        this.path = path;
    }

    public boolean isAbsolute() {
        return path.startsWith(SEPARATOR);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FsPath && ((FsPath) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}

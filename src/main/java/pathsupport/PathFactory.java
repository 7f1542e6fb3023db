package pathsupport;

import java.util.ArrayDeque;

import zipfs.FsPath;

public final class PathFactory {
    private PathFactory() {
    }

    /**
     * With normalize, "." segments and empty segments are dropped and ".." removes the segment
     * before it; ".." at the root stays at the root.
     */
    public static FsPath toPath(String path, boolean normalize) {
        if (!normalize) {
            return new FsPath(path);
        }
        boolean absolute = path.startsWith(FsPath.SEPARATOR);
        ArrayDeque<String> segments = new ArrayDeque<>();
        for (String segment : path.split(FsPath.SEPARATOR)) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (!segment.equals("..")) {
                segments.addLast(segment);
            } else if (!segments.isEmpty() && !segments.peekLast().equals("..")) {
                segments.removeLast();
            } else if (!absolute) {
                segments.addLast(segment);
            }
        }
        String joined = String.join(FsPath.SEPARATOR, segments);
        return new FsPath(absolute ? FsPath.SEPARATOR + joined : joined.isEmpty() ? "." : joined);
    }
}

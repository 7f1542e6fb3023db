package zipinternal;

// An entry of a zip's central directory.
public final class ZipEntryInfo {
    public final boolean isDirectory;
    public final long size;
    public final Long lastModifiedAtMillis;
    // Offset of the entry's local header in the zip, or -1 when there is none.
    public final long offset;

    public ZipEntryInfo(boolean isDirectory, long size, Long lastModifiedAtMillis, long offset) {
        this.isDirectory = isDirectory;
        this.size = size;
        this.lastModifiedAtMillis = lastModifiedAtMillis;
        this.offset = offset;
    }
}

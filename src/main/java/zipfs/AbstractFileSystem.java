package zipfs;

public abstract class AbstractFileSystem {
    // The metadata of the entry at path, or null when there is none.
    public abstract EntryMetadata metadataOrNull(FsPath path);
}

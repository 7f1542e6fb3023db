/*
 * Read-only view of a ZIP archive whose entries were indexed in advance into a map keyed by path.
 * metadataOrNull looks up an entry and builds metadata from the indexed record. When the entry has
 * a local header offset, it opens the archive through fileSystem and reads that header's extra
 * field to fill in the created, modified and accessed times. Errors while reading are rethrown
 * unchanged after the buffered source is closed.
 */
package zipfs;

import common.IoUtils;
import pathsupport.PathFactory;
import runtime.Checks;
import runtime.ObjectHolder;
import zipinternal.ExtraFieldHandler;
import zipinternal.PathOps;
import zipinternal.ZipEntryInfo;
import zipinternal.ZipFiles;

import java.io.IOException;
import java.util.LinkedHashMap;

public final class ZipFileSystem extends AbstractFileSystem {
    public static final FsPath ROOT;
    /**
     * Map from path to ZipEntryInfo, read but never changed here; its iteration order is insertion
     * order.
     */
    public final LinkedHashMap entries;
    public final FileSystemAccess fileSystem;
    public final FsPath zipPath;

    static {
        // The root path, against which every lookup path is resolved.
        ROOT = PathFactory.toPath(FsPath.SEPARATOR, false);
    }

    public ZipFileSystem(FsPath zipPath, FileSystemAccess fileSystem, LinkedHashMap entries) {
        Checks.checkParameterNotNull("fileSystem", fileSystem);
        this.zipPath = zipPath;
        this.fileSystem = fileSystem;
        this.entries = entries;
    }

    @Override
    public final EntryMetadata metadataOrNull(FsPath path) {
        BufferedInput source = null;
        try {
            Checks.checkParameterNotNull("path", path);
            // The lookup key is the given path resolved against ROOT, not the path as passed in.
            FsPath canonicalPath = PathOps.resolve(ROOT, path, true);
            ZipEntryInfo entry = (ZipEntryInfo) this.entries.get(canonicalPath);
            if (entry == null) {
                return null;
            }
            // Directories report no size and are never regular files; only the last-modified time
            // is known from the index.
            EntryMetadata basicMetadata = new EntryMetadata(!entry.isDirectory, entry.isDirectory, entry.isDirectory ? null : Long.valueOf(entry.size), null, entry.lastModifiedAtMillis, null);
            long offset = entry.offset;
            // An offset of -1 means there is no local header to read, so the indexed metadata is
            // returned as it is.
            if (offset == -1) {
                return basicMetadata;
            }
            RandomAccessHandle handle = this.fileSystem.openReadOnly(this.zipPath);
            Throwable thrown = null;
            try {
                source = IoUtils.buffer(handle.sourceAt(offset));
                try {
                    // The handle is closed as soon as the buffered source exists. A close failure
                    // is kept in thrown and raised below, after which the outer catch closes the
                    // source.
                    handle.close();
                } catch (Throwable closeError) {
                    thrown = closeError;
                }
            } catch (Throwable openError) {
                thrown = openError;
                try {
                    handle.close();
                } catch (Throwable closeError) {
                    IoUtils.addSuppressed(openError, closeError);
                }
                source = null;
            }
            if (thrown != null) {
                throw thrown;
            }
            Checks.checkNotNull(source);
            ObjectHolder lastModifiedAtMillis = new ObjectHolder();
            lastModifiedAtMillis.value = basicMetadata.lastModifiedAtMillis;
            ObjectHolder lastAccessedAtMillis = new ObjectHolder();
            ObjectHolder createdAtMillis = new ObjectHolder();
            // Local file header: check the signature, then skip to the extra field.
            int signature = source.readIntLe();
            if (signature != 67324752) {
                throw new IOException("bad zip: expected " + ZipFiles.hex(67324752) + " but was " + ZipFiles.hex(signature));
            }
            // Local header layout: a 4-byte signature, a 2-byte version, 2-byte flags, 18 bytes of
            // method, time, date, CRC and sizes, then 2-byte name and extra lengths, for 30 bytes
            // before the name.
            source.skip(2L);
            short bitFlag = source.readShortLe();
            // Masking with 65535 turns the signed short into its unsigned value; for example, a
            // raw -1 becomes 65535 in the message.
            int flags = bitFlag & 65535;
            // Bit 0 marks an encrypted entry in the ZIP format, and such an entry is refused.
            if ((bitFlag & 1) != 0) {
                throw new IOException("unsupported zip: general purpose bit flag=" + ZipFiles.hex(flags));
            }
            source.skip(18L);
            long fileNameLength = source.readShortLe() & 65535;
            int extraSize = source.readShortLe() & 65535;
            // Skipping the name leaves the stream at the start of the extra field, which is
            // extraSize bytes long.
            source.skip(fileNameLength);
            // The handler may overwrite the holders. Last-modified starts from the indexed value,
            // so it survives if the extra field lacks it, while created and accessed are filled
            // only by the handler.
            ZipFiles.readExtra(source, extraSize, new ExtraFieldHandler(source, lastModifiedAtMillis, lastAccessedAtMillis, createdAtMillis));
            Long created = (Long) createdAtMillis.value;
            Long lastModified = (Long) lastModifiedAtMillis.value;
            Long lastAccessed = (Long) lastAccessedAtMillis.value;
            boolean isDirectory = basicMetadata.isDirectory;
            Long size = basicMetadata.size;
            boolean isRegularFile = basicMetadata.isRegularFile;
            // Type flags and size come from the index; only the three timestamps come from the
            // local header.
            EntryMetadata metadata = new EntryMetadata(isRegularFile, isDirectory, size, created, lastModified, lastAccessed);
            Checks.checkNotNull(metadata);
            source.close();
            return metadata;
        } catch (Throwable error) {
            // Any checked exception from reading passes through unchanged, without being declared,
            // after the source is closed; a close error is attached to it as suppressed.
            if (source != null) {
                try {
                    source.close();
                } catch (Throwable closeError) {
                    IoUtils.addSuppressed(error, closeError);
                }
            }
            throw rethrowUnchecked(error);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package zipfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pathsupport.PathFactory;
import zipinternal.ZipEntryInfo;

public class ZipFileSystemTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static FsPath path(String path) {
        return PathFactory.toPath(path, false);
    }

    private final List<FileChannel> channels = new ArrayList<>();

    // Opens the zip as LocalFileSystem does, keeping each channel to check that it is closed after.
    private ZipFileSystem open(File file, LinkedHashMap<FsPath, ZipEntryInfo> entries) {
        return new ZipFileSystem(path(file.getPath()), zipPath -> {
            FileChannel channel = FileChannel.open(file.toPath());
            channels.add(channel);
            return new RandomAccessHandle(channel);
        }, entries);
    }

    @After
    public void everyOpenedFileIsClosed() {
        assertFalse(channels.isEmpty());
        for (FileChannel channel : channels) {
            assertFalse(channel.isOpen());
        }
    }

    @Test
    public void metadataComesFromTheEntriesAndTheLocalHeaders() throws IOException {
        File file = folder.newFile("a.zip");
        LinkedHashMap<FsPath, ZipEntryInfo> entries = ZipMetadataExample.writeZip(file);
        entries.put(PathFactory.toPath("/listed.txt", true), new ZipEntryInfo(false, 7, 5000L, -1));
        ZipFileSystem zip = open(file, entries);

        assertNull(zip.metadataOrNull(path("missing.txt")));
        EntryMetadata docs = zip.metadataOrNull(path("docs"));
        assertTrue(docs.isDirectory);
        assertFalse(docs.isRegularFile);
        assertNull(docs.size);

        EntryMetadata notes = zip.metadataOrNull(path("/docs/./notes.txt"));
        assertTrue(notes.isRegularFile);
        assertEquals(Long.valueOf("text of docs/notes.txt".length()), notes.size);
        assertEquals(Long.valueOf(ZipMetadataExample.MODIFIED), notes.lastModifiedAtMillis);
        assertEquals(Long.valueOf(ZipMetadataExample.ACCESSED), notes.lastAccessedAtMillis);
        assertEquals(Long.valueOf(ZipMetadataExample.CREATED), notes.createdAtMillis);

        EntryMetadata readme = zip.metadataOrNull(path("docs/../readme.txt"));
        assertEquals(Long.valueOf(ZipMetadataExample.DOS_TIME), readme.lastModifiedAtMillis);
        assertNull(readme.lastAccessedAtMillis);

        EntryMetadata listed = zip.metadataOrNull(path("listed.txt"));
        assertEquals(Long.valueOf(7), listed.size);
        assertEquals(Long.valueOf(5000L), listed.lastModifiedAtMillis);
    }

    @Test
    public void aBadSignatureOrAnEncryptedEntryThrows() throws IOException {
        File file = folder.newFile("a.zip");
        LinkedHashMap<FsPath, ZipEntryInfo> entries = ZipMetadataExample.writeZip(file);
        FsPath readme = PathFactory.toPath("/readme.txt", true);
        entries.put(readme, new ZipEntryInfo(false, 0, null, entries.get(readme).offset + 1));
        assertThrows(IOException.class, () -> open(file, entries).metadataOrNull(readme));

        long notes = entries.get(PathFactory.toPath("/docs/notes.txt", true)).offset;
        try (RandomAccessFile zip = new RandomAccessFile(file, "rw")) {
            zip.seek(notes + 6);
            int flags = zip.read();
            zip.seek(notes + 6);
            zip.write(flags | 1);
        }
        assertThrows(IOException.class, () -> open(file, entries).metadataOrNull(path("docs/notes.txt")));
    }
}

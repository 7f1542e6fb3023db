package zipfs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pathsupport.PathFactory;
import zipinternal.ZipEntryInfo;

/**
 * Writes a small zip, builds its entries map and prints what ZipFileSystem.metadataOrNull answers.
 * Run it with: mvn -q test-compile && java -cp target/classes:target/test-classes zipfs.ZipMetadataExample
 */
public final class ZipMetadataExample {
    // The DOS time of every entry; docs/notes.txt also carries extended timestamps.
    static final long DOS_TIME = 1_600_000_000_000L;
    static final long MODIFIED = 1_700_000_000_000L;
    static final long ACCESSED = 1_700_000_100_000L;
    static final long CREATED = 1_500_000_000_000L;

    public static void main(String[] args) throws IOException {
        File file = File.createTempFile("example", ".zip");
        ZipFileSystem zip = new ZipFileSystem(PathFactory.toPath(file.getPath(), false), new LocalFileSystem(), writeZip(file));
        for (String path : new String[] {"docs", "docs/notes.txt", "/docs/../readme.txt", "missing.txt"}) {
            EntryMetadata metadata = zip.metadataOrNull(PathFactory.toPath(path, false));
            System.out.println(path + ": " + (metadata == null ? "no entry" : "directory=" + metadata.isDirectory + " size=" + metadata.size
                    + " modified=" + metadata.lastModifiedAtMillis + " accessed=" + metadata.lastAccessedAtMillis + " created=" + metadata.createdAtMillis));
        }
        file.delete();
    }

    // Writes docs/, docs/notes.txt and readme.txt, and returns the entries keyed as ZipFileSystem looks them up.
    static LinkedHashMap<FsPath, ZipEntryInfo> writeZip(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        LinkedHashMap<FsPath, ZipEntryInfo> entries = new LinkedHashMap<>();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"docs/", "docs/notes.txt", "readme.txt"}) {
                long offset = bytes.size();
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(DOS_TIME);
                if (name.equals("docs/notes.txt")) {
                    entry.setLastModifiedTime(FileTime.fromMillis(MODIFIED));
                    entry.setLastAccessTime(FileTime.fromMillis(ACCESSED));
                    entry.setCreationTime(FileTime.fromMillis(CREATED));
                }
                byte[] data = name.endsWith("/") ? new byte[0] : ("text of " + name).getBytes(StandardCharsets.UTF_8);
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
                entries.put(PathFactory.toPath("/" + name, true), new ZipEntryInfo(name.endsWith("/"), data.length, DOS_TIME, offset));
            }
        }
        Files.write(file.toPath(), bytes.toByteArray());
        return entries;
    }
}

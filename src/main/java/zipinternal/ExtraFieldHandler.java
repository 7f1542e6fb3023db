package zipinternal;

import java.io.IOException;

import runtime.ObjectHolder;
import zipfs.BufferedInput;

/**
 * Reads the extended-timestamp block (header id 0x5455): a flags byte, then a 32-bit time in
 * seconds for each of modified (bit 0), accessed (bit 1) and created (bit 2) that is flagged and
 * present. Each time read replaces its holder's value, in milliseconds.
 */
public final class ExtraFieldHandler {
    private final BufferedInput input;
    private final ObjectHolder lastModified;
    private final ObjectHolder lastAccessed;
    private final ObjectHolder created;

    public ExtraFieldHandler(BufferedInput input, ObjectHolder lastModified, ObjectHolder lastAccessed, ObjectHolder created) {
        this.input = input;
        this.lastModified = lastModified;
        this.lastAccessed = lastAccessed;
        this.created = created;
    }

    // Reads the whole block and returns true for an extended timestamp; reads nothing otherwise.
    public boolean handle(int headerId, int dataSize) throws IOException {
        if (headerId != 0x5455) {
            return false;
        }
        if (dataSize < 1) {
            throw new IOException("bad zip: extended timestamp extra too short");
        }
        int flags = input.readByte();
        int remaining = dataSize - 1;
        remaining = readTime((flags & 1) != 0, remaining, lastModified);
        remaining = readTime((flags & 2) != 0, remaining, lastAccessed);
        remaining = readTime((flags & 4) != 0, remaining, created);
        input.skip(remaining);
        return true;
    }

    private int readTime(boolean flagged, int remaining, ObjectHolder holder) throws IOException {
        if (!flagged || remaining < 4) {
            return remaining;
        }
        holder.value = input.readIntLe() * 1000L;
        return remaining - 4;
    }
}

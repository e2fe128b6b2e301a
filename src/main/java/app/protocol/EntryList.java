/*
 * Parses a payload whose first byte is a flag, followed by two-byte pairs of id and value.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

import java.util.ArrayList;
import java.util.List;

public class EntryList {
    private final ArrayList<IdValueEntry> entries = new ArrayList<>();
    private final boolean enabled;

    public EntryList(byte[] data) {
        int count = ByteCodec.readUint8(data, 0);
        // Only a first byte of exactly 1 sets enabled; 0 or 2 leave it false.
        this.enabled = (count == 1);
        int offset = 1;
        // Example: bytes 01 05 07 gives enabled true and one entry with id 5 and value 7.
        while (offset < data.length) {
            int id = ByteCodec.readUint8(data, offset + 0);
            int value = ByteCodec.readUint8(data, offset + 1);
            entries.add(new IdValueEntry(id, value));
            offset += 2;
        }
    }

    /**
     * Returns the first entry with a matching id, or null when none matches.
     */
    public IdValueEntry findById(int id) {
        for (IdValueEntry entry : entries) {
            if (entry.getId() == id) {
                return entry;
            }
        }
        return null;
    }

    public List<IdValueEntry> getEntries() {
        // Returns a copy, so callers cannot change the internal list.
        return new ArrayList<>(entries);
    }

}

/*
 * Parses a byte count followed by that many one-byte profile codes.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

import java.util.ArrayList;
import java.util.List;

public class ServiceList {
    private final List<ProfileType> items = new ArrayList<>();

    public ServiceList(byte[] data) {
        int count = ByteCodec.readUint8(data, 0);
        for (int i = 0; i < count; ++i) {
            int value = ByteCodec.readUint8(data, 1 + i);
            // Unknown codes add null entries, so the list length always equals count.
            items.add(ProfileType.fromValue(value));
        }
    }

    public List<ProfileType> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

}

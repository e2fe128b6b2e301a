/*
 * Decodes the whole payload into a name with ByteCodec.readString.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

public class NameInfo {
    private final String name;

    public NameInfo(byte[] data) {
        this.name = ByteCodec.readString(data);
    }

    public String getName() {
        return name;
    }

}

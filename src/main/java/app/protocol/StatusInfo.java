/*
 * Parses a seven-byte status record: version at byte 0, a 16-bit model code at bytes 1 and 2, and
 * a 32-bit timestamp at bytes 3 to 6.
 */
package app.protocol;

import app.ixdazo.ByteCodec;
import devicemodel.DeviceModel;

public class StatusInfo {
    private final int version;
    private final DeviceModel state;
    private final long timestamp;

    public StatusInfo(byte[] data) {
        this.version = ByteCodec.readUint8(data, 0);
        this.state = DeviceModel.fromValue(ByteCodec.readUint16(data, 1));
        this.timestamp = ByteCodec.readUint32(data, 3);
    }
}

/*
 * Immutable wrapper around the raw device state number. fromValue always makes a new instance, and
 * toString shows the number for logging.
 */
package devicemodel;

/**
 * The 16-bit device state reported in a status record.
 */
public final class DeviceModel {
    private final int value;

    private DeviceModel(int value) {
        this.value = value;
    }

    public static DeviceModel fromValue(int value) {
        return new DeviceModel(value);
    }

    @Override
    public String toString() {
        return "DeviceModel{value=" + value + '}';
    }
}

/*
 * Declares fixed GATT UUIDs: a service on the Bluetooth base UUID, a vendor-specific service, and
 * the descriptor that clients write to turn on notifications.
 */
package bluetooth.gatt;

import java.util.UUID;

public interface GattUuids {

    UUID serviceUuid = UUID.fromString("00000837-0000-1000-8000-00805f9b34fb");

    UUID vendorServiceUuid = UUID.fromString("00000838-d102-11e1-9b23-00025b00a5a5");

    /**
     * Client Characteristic Configuration
     */
    UUID configDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}

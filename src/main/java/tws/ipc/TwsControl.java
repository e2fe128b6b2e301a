/*
 * Exposes a set of earbud-control calls (pairing, battery, noise and EQ settings, device queries)
 * to other processes over Android Binder. A client sends a transaction code plus a parcel, and the
 * abstract stub's onTransact maps each code to one interface method. It checks the interface
 * token, reads arguments in the order the caller wrote them, calls the concrete implementation and
 * writes back a no-exception header followed by any result. Booleans travel as ints 1/0. Nullable
 * BluetoothDevice arguments travel as a presence int followed by the parcelable. A concrete
 * service subclasses TwsControlStub and implements the abstract methods.
 */
package tws.ipc;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The order in which methods are declared has no effect on the wire. Each method's transaction
 * code comes only from its case label in onTransact, so a client must use exactly those numbers.
 */
public interface TwsControl extends IInterface {
    /**
     * Subclasses supply the real behaviour. This class only does the unmarshalling and the
     * replies.
     */
    abstract class TwsControlStub extends Binder implements TwsControl {

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared scratch variables. Several cases use _result_int first for a device-presence
            // flag and then for the method's result.
            boolean _result;
            int _result_int;
            switch (code) {
                case 1:
                    // enforceInterface throws a SecurityException when the parcel's token differs
                    // from the descriptor, so the implementation runs only for parcels written
                    // against this interface.
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // The callback arrives as a raw IBinder and is wrapped through
                    // WakeupListenerStub.asInterface before registration.
                    registerCallback(WakeupListener.WakeupListenerStub.asInterface(data.readStrongBinder()));
                    // The header must come before any payload, because the client reads the
                    // exception status first and only then reads the result.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // A setter takes one int and sends nothing back except the no-exception
                    // header.
                    setPairingMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // A getter with no arguments reads nothing more from data after the token
                    // check.
                    _result_int = getEarMode();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 4:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // No arguments and no payload. The reply carries only the header, so the
                    // client just learns that the call returned.
                    resetSettings();
                    reply.writeNoException();
                    return true;
                case 5:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // The same binder-wrapping pattern as code 1, but for a TwsNotifier. The
                    // notifier's calls go back to the client as one-way transactions.
                    registerNotifier(TwsNotifier.TwsNotifierStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 6:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // writeString can carry a null string, so a null version reaches the client as
                    // null rather than failing here.
                    String _result_string = getFirmwareVersion();
                    reply.writeNoException();
                    reply.writeString(_result_string);
                    return true;
                case 7:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getTemperature();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 8:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getHardwareVersion();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 9:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getNotificationMode();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 10:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getAncLevel();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 11:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getRegion();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 12:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getSignalStrength();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 13:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getSensorState();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 14:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getMicLevel();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 15:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getNoiseMode();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 16:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getEqPreset();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 17:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // A boolean result is written as int 1 for true and 0 for false, and the
                    // client turns it back by testing for nonzero.
                    _result = isLowBattery();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 18:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // Codes 18 and 23 return the values of two separate methods, getLeftBattery2
                    // and getRightBattery2, each as a plain int.
                    _result_int = getLeftBattery2();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 19:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getPlaybackState();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 20:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getProductId();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 21:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getSwitchState();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 22:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getChargeLevel();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 23:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getRightBattery2();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 24:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setVoiceAssistant(data.readInt());
                    reply.writeNoException();
                    return true;
                case 25:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setWearDetection(data.readInt());
                    reply.writeNoException();
                    return true;
                case 26:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setNoiseMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 27:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setEqualizer(data.readInt());
                    reply.writeNoException();
                    return true;
                case 28:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // The string is read as-is, with no length or format check before it reaches
                    // setPasscode.
                    setPasscode(data.readString());
                    reply.writeNoException();
                    return true;
                case 29:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setLatency(data.readInt());
                    reply.writeNoException();
                    return true;
                case 30:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setFindMyMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 31:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setMicMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 32:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setTouchAction(data.readInt());
                    reply.writeNoException();
                    return true;
                case 33:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setSoundMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 34:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result = isCharging();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 35:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 36:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // The explicit this is equivalent to an unqualified call and still dispatches
                    // to the subclass's override.
                    _result_int = this.getVolumeMax();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 37:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // Nullable-device pattern: the first int says whether a BluetoothDevice
                    // follows. If it is 0, no device bytes are read and the implementation gets
                    // null. If it is 1, CREATOR rebuilds the device from the following bytes.
                    _result_int = data.readInt();
                    BluetoothDevice _device;
                    if (_result_int != 0) {
                        _device = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device = null;
                    }
                    // Implementations must accept a null device, because a caller that sent flag 0
                    // reaches this method with null.
                    _result = isDeviceBonded(_device);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 38:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setGameMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 39:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // Java evaluates arguments left to right, so the three ints bind to first,
                    // second and third in the order the caller wrote them. Reordering the reads
                    // would swap the values.
                    setDualConfig(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 40:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = data.readInt();
                    BluetoothDevice _device1;
                    if (_result_int != 0) {
                        _device1 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device1 = null;
                    }
                    _result = isPrimary(_device1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 41:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // The same presence-flag decoding as code 37, here feeding getDeviceName,
                    // whose String result may be null.
                    _result_int = data.readInt();
                    BluetoothDevice _device5;
                    if (_result_int != 0) {
                        _device5 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device5 = null;
                    }
                    String _result_string1 = getDeviceName(_device5);
                    reply.writeNoException();
                    reply.writeString(_result_string1);
                    return true;
                case 42:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result = isMuted();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 43:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getCodec();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 44:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = data.readInt();
                    BluetoothDevice _device2;
                    if (_result_int != 0) {
                        _device2 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device2 = null;
                    }
                    _result = isConnected(_device2);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 45:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result = isEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 46:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getVersion();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 47:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // Two devices are decoded one after another, each with its own presence flag.
                    // For example, a parcel holding 1, deviceA, 0 yields deviceA and null.
                    _result_int = data.readInt();
                    BluetoothDevice _device12;
                    if (_result_int != 0) {
                        _device12 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device12 = null;
                    }
                    _result_int = data.readInt();
                    BluetoothDevice _device22;
                    if (_result_int != 0) {
                        _device22 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device22 = null;
                    }
                    // _result_int is overwritten here. The flags it held are no longer needed once
                    // both devices have been decoded.
                    _result_int = compareDevices(_device12, _device22);
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 48:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = data.readInt();
                    BluetoothDevice _device6;
                    if (_result_int != 0) {
                        _device6 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device6 = null;
                    }
                    _result_int = getDeviceType(_device6);
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 49:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setChannelMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 50:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getConnectionState();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 51:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = data.readInt();
                    BluetoothDevice _device3;
                    if (_result_int != 0) {
                        _device3 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device3 = null;
                    }
                    _result = isActive(_device3);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 52:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setDeviceName(data.readString());
                    reply.writeNoException();
                    return true;
                case 53:


                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = data.readInt();
                    // Any nonzero int becomes true, so a caller writing 2 still enables the
                    // setting.
                    setLowLatencyEnabled(_result_int != 0);
                    reply.writeNoException();
                    return true;
                case 54:


                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // Unlike code 53, the level is passed through as a raw int with no conversion
                    // to boolean.
                    setBassLevel(data.readInt());
                    reply.writeNoException();
                    return true;
                case 55:


                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = this.getVolumeLevel();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 56:


                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    setMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 57:


                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = this.getWearState();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;

                case 58:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // Codes 58, 64 and 34 are all boolean getters with no arguments, encoded as
                    // 1/0 in the reply.
                    _result = isCallActive();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 59:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // Takes no arguments and returns no payload. The client only gets the
                    // exception header.
                    disconnect();
                    reply.writeNoException();
                    return true;
                case 60:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = getCaseBattery();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
                case 61:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = data.readInt();
                    BluetoothDevice _device4;
                    if (_result_int != 0) {
                        _device4 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device4 = null;
                    }
                    _result = isPaired(_device4);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 62:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    // The wire order here differs from the other device cases. The role int comes
                    // first, then the presence flag is read inline, then the optional device. A
                    // caller has to write role, flag, device in that order.
                    _result_int = data.readInt();
                    BluetoothDevice _device8;
                    if (data.readInt() != 0) {
                        _device8 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device8 = null;
                    }
                    setDeviceRole(_result_int, _device8);
                    reply.writeNoException();
                    return true;
                case 63:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = data.readInt();
                    BluetoothDevice _device7;
                    if (_result_int != 0) {
                        _device7 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device7 = null;
                    }
                    _result = isAutoConnect(_device7);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 64:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result = isWearing();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 65:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = data.readInt();
                    BluetoothDevice _device11;
                    if (_result_int != 0) {
                        _device11 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device11 = null;
                    }
                    // Separate result variables here keep the int result apart from _result_int,
                    // which still holds the presence flag.
                    int _result_int1 = getDeviceIndex(_device11);
                    reply.writeNoException();
                    reply.writeInt(_result_int1);
                    return true;
                case 66:

                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTws");
                    _result_int = data.readInt();
                    BluetoothDevice _device9;
                    if (_result_int != 0) {
                        _device9 = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device9 = null;
                    }
                    int _result_int2 = getDeviceRssi(_device9);
                    reply.writeNoException();
                    reply.writeInt(_result_int2);
                    return true;
                // This case skips enforceInterface and just answers with the descriptor. It is the
                // path Binder uses when a caller asks which interface this object implements.
                case INTERFACE_TRANSACTION:

                    reply.writeString("com.android.vivo.tws.vivotws.IVivoTws");
                    return true;


                default:
                    // Codes not listed above go to Binder.onTransact, which handles the
                    // framework's own codes and otherwise reports the code as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public TwsControlStub() {
            // Registering the descriptor makes queryLocalInterface on this binder return the stub
            // itself, so a caller in the same process can call it directly without parceling.
            this.attachInterface(this, "com.android.vivo.tws.vivotws.IVivoTws");
        }
    }

    void setPairingMode(int i) throws RemoteException;

    int getEarMode() throws RemoteException;

    void resetSettings() throws RemoteException;

    void registerNotifier(TwsNotifier twsNotifier) throws RemoteException;

    String getFirmwareVersion() throws RemoteException;

    int getTemperature() throws RemoteException;

    int getHardwareVersion() throws RemoteException;

    int getNotificationMode() throws RemoteException;

    int getAncLevel() throws RemoteException;

    int getRegion() throws RemoteException;

    int getSignalStrength() throws RemoteException;

    int getSensorState() throws RemoteException;

    int getMicLevel() throws RemoteException;

    int getNoiseMode() throws RemoteException;

    int getEqPreset() throws RemoteException;

    boolean isLowBattery() throws RemoteException;

    int getLeftBattery2() throws RemoteException;

    int getPlaybackState() throws RemoteException;

    int getProductId() throws RemoteException;

    int getSwitchState() throws RemoteException;

    int getChargeLevel() throws RemoteException;

    int getRightBattery2() throws RemoteException;

    void setVoiceAssistant(int i) throws RemoteException;

    void setWearDetection(int i) throws RemoteException;

    void setNoiseMode(int i) throws RemoteException;

    void setEqualizer(int i) throws RemoteException;

    void setPasscode(String str) throws RemoteException;

    void setLatency(int i) throws RemoteException;

    void setFindMyMode(int i) throws RemoteException;

    void setMicMode(int i) throws RemoteException;

    void setTouchAction(int i) throws RemoteException;

    void setSoundMode(int i) throws RemoteException;

    boolean isCharging() throws RemoteException;

    int getStatus() throws RemoteException;

    int getVolumeMax() throws RemoteException;

    /**
     * The device is null when the client sent presence flag 0. The same holds for every
     * BluetoothDevice parameter below.
     */
    boolean isDeviceBonded(BluetoothDevice bluetoothDevice) throws RemoteException;

    void setGameMode(int mode) throws RemoteException;

    /**
     * Arguments arrive as three consecutive ints in the order first, second, third.
     */
    void setDualConfig(int first, int second, int third) throws RemoteException;

    boolean isPrimary(BluetoothDevice bluetoothDevice) throws RemoteException;

    String getDeviceName(BluetoothDevice bluetoothDevice) throws RemoteException;

    boolean isMuted() throws RemoteException;

    int getCodec() throws RemoteException;

    boolean isConnected(BluetoothDevice bluetoothDevice) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    int getVersion() throws RemoteException;

    int compareDevices(BluetoothDevice bluetoothDevice1, BluetoothDevice bluetoothDevice2) throws RemoteException;

    int getDeviceType(BluetoothDevice bluetoothDevice) throws RemoteException;

    void setChannelMode(int i) throws RemoteException;

    int getConnectionState() throws RemoteException;

    boolean isActive(BluetoothDevice bluetoothDevice) throws RemoteException;

    void setDeviceName(String deviceName) throws RemoteException;

    /**
     * On the wire this flag is an int, and any nonzero value becomes true.
     */
    void setLowLatencyEnabled(boolean enabled) throws RemoteException;

    void setBassLevel(int level) throws RemoteException;

    int getVolumeLevel() throws RemoteException;

    void setMode(int mode) throws RemoteException;

    int getWearState() throws RemoteException;

    boolean isCallActive() throws RemoteException;

    void disconnect() throws RemoteException;

    int getCaseBattery() throws RemoteException;

    boolean isPaired(BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * On the wire, role comes before the device's presence flag, unlike methods where the device
     * is the only argument.
     */
    void setDeviceRole(int role, BluetoothDevice bluetoothDevice) throws RemoteException;

    boolean isAutoConnect(BluetoothDevice bluetoothDevice) throws RemoteException;

    boolean isWearing() throws RemoteException;

    int getDeviceIndex(BluetoothDevice bluetoothDevice) throws RemoteException;

    int getDeviceRssi(BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * Its transaction code is 1, the first case in onTransact, even though it is declared last
     * here.
     */
    void registerCallback(WakeupListener callback) throws RemoteException;
}

/*
 * Holds the fields parsed from one earbuds advertisement, tied to the BluetoothDevice that sent
 * it. Parsers fill it through the setters, and other code reads it back through the
 * EarbudsDataInfo getters; nothing here parses bytes itself. The class stays abstract because
 * getEarbudsCount and getPairState from the interface are left to the subclasses, which also
 * decide how the peer device in anotherDevice is found.
 */
package app.earbuds;

import android.bluetooth.BluetoothDevice;

public abstract class BaseEarbudsData implements EarbudsDataInfo {
    /**
     * Peer earbud, protected so subclasses can fill it, and null until one does.
     */
    protected BluetoothDevice anotherDevice;
    private BluetoothDevice device;
    private int caseBattery, earbudsCount, flags;
    /**
     * These state fields start at -1, so each getter returns -1 until its setter has run, which
     * keeps 'never set' apart from a real state of 0.
     */
    private int caseState = -1, rightState = -1, sensorState = -1, budState = -1,
            connectState = -1, protocolVersion = -1, firmwareVersion, leftPower, rightPower;
    private byte[] rawData;

    @Override
    public int getProtocolVersion() {
        return this.protocolVersion;
    }

    @Override
    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public int getRightState() {
        return rightState;
    }

    @Override
    public int getCaseState() {
        return caseState;
    }

    @Override
    public BluetoothDevice getAnotherDevice() {
        return anotherDevice;
    }

    @Override
    public byte[] getExtraData() {
        // Base formats carry no extra block; subclasses that parse one override this.
        return null;
    }

    public int getBudState() {
        return budState;
    }

    @Override
    public int getSensorState() {
        return sensorState;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public byte[] getRawData() {
        // Returns the same array that was passed to setRawData, so later changes by a caller show
        // up here too.
        return rawData;
    }

    public int getConnectState() {
        return connectState;
    }

    /**
     * The device is stored before any subclass constructor body runs, so TwsDataV1 can read it
     * through getDevice during construction.
     */
    public BaseEarbudsData(BluetoothDevice device) {
        this.device = device;
    }

    public int getFlags() {
        return flags;
    }

    public void setLeftPower(int leftPower) {
        this.leftPower = leftPower;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setRightPower(int rightPower) {
        this.rightPower = rightPower;
    }

    public void setCaseBattery(int caseBattery) {
        this.caseBattery = caseBattery;
    }

    public void setEarbudsCount(int earbudsCount) {
        this.earbudsCount = earbudsCount;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setCaseState(int caseState) {
        this.caseState = caseState;
    }

    public void setSensorState(int sensorState) {
        this.sensorState = sensorState;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setBudState(int budState) {
        this.budState = budState;
    }

    public void setRightState(int rightState) {
        this.rightState = rightState;
    }

    /** Header and state bytes of the advertisement, as the parsers read them. */
    private int length, manufactureType, powerState, batteryLevel;

    public void setLength(int length) {
        this.length = length;
    }

    public void setManufactureType(int manufactureType) {
        this.manufactureType = manufactureType;
    }

    public void setPowerState(int powerState) {
        this.powerState = powerState;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}

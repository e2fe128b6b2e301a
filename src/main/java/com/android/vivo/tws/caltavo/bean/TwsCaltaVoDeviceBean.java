/*
 * Holds the state of one pair of wireless earbuds, keyed by a device and its optional peer, and
 * answers questions about that state through bit tests and comparisons. Callers fill it through
 * setters or copy a newer bean's values with updateScanResultInfo, which then may start Bluetooth
 * discovery. Pair state, earbud/base flags and charge flags are plain ints read by the is*
 * methods, and the dismiss type and button-click flag steer what happens next. The peer device can
 * be passed in or resolved later and cached by getAnotherDevice(). The UUID, ad type and ad length
 * are static, so every instance shares them.
 */
package com.android.vivo.tws.caltavo.bean;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import app.bluetooth.AccountManager;

import app.util2.TwsLog;
import caltavo.animation.TwsCaltaVoUtils;
import app.util3.TwsDeviceUtil;

/**
 * A mutable bean with no locking; only mDismissType is volatile, so other fields need outside
 * ordering if shared across threads.
 */
public class TwsCaltaVoDeviceBean {
    private static final int AD_LENGTH = 21;
    private static final int AD_TYPE = 3;
    public static final int ALL_BASE_CLOSED = 7;
    private static final int BASE_CHARGE = 4;
    private static final int BASE_CLOSED = 4;
    public static final int DISMISSANDADD = 2;
    public static final int DISMISSNOTADD = 3;
    private static final int FEIYU_CLOSED = 8;
    private static final int LEFT_EARBUD_CHARGE = 1;
    private static final int LEFT_EARBUD_IN_BASE = 1;
    private static final int LEFT_RIGHT_EARBUDS_IN_BASE = 3;
    public static final int NOTDISMISS = 1;
    private static final int NO_EARBUD_IN_BASE = 0;
    private static final int OFFSET_MAX = 21;
    private static final int PAIR_STATE_CONNECTED = 2;
    private static final int PAIR_STATE_NOT_PAIRING_NOT_CONNECTED = 0;
    private static final int PAIR_STATE_PAIRING = 1;
    private static final int RIGHT_EARBUD_CHARGE = 2;
    private static final int RIGHT_EARBUD_IN_BASE = 2;
    private static final String TAG = "TwsCaltaVoDeviceBean";
    private static final int UUID = 34436;
    private static final int UUID_NEW = 14088;
    /**
     * Static: setUUID on any instance changes the value that getUUID and dump report for all
     * instances.
     */
    private static int mAdLength = 0;
    private static int mAdType = 0;
    private static int mUUID = 0;
    private boolean mAccountFlag;
    private TwsCaltaVoBitmapNameBean mBitmapNameBean;
    private byte[] mBloomData;
    private int mChargeState;
    private byte[] mData;
    private int mDeviceType;
    private int mLeftVersion;
    private byte[] mMaskData;
    private int mPairState;
    private int mRightVersion;
    private String mTitle;
    private int mViewState;
    private boolean mButtonIsClicked = false;
    /**
     * Fixed at construction: true when neither earbud was bonded then, and never updated even
     * after bonding completes.
     */
    private final boolean mFirstConnected;
    private boolean mGotoFeatures = false;
    private BluetoothDevice mDevice = null;
    private BluetoothDevice mAnotherDevice = null;
    /**
     * Bit field: 1 = left earbud in base, 2 = right in base, 4 = base closed, 8 = the other closed
     * flag. The default -1 has every bit set, so all the in-base and closed tests return true
     * until a real value is set.
     */
    private int mBaseStateEarbudsCount = -1;
    /**
     * -1 marks a battery level that has not been set; isResiduesEarBudsInBase depends on this
     * marker.
     */
    private int mBoxBattery = -1;
    private int mRightBattery = -1;
    private int mLeftBattery = -1;
    private int mModel = -1;
    private int mHoldSecond = -1;
    /**
     * 1 = not dismissed (the default), 2 = dismiss and add, 3 = dismiss without add, matching the
     * public constants.
     */
    private volatile int mDismissType = 1;

    /**
     * mDevice must be non-null, because isLocalBonded reads its bond state here to fix
     * mFirstConnected.
     */
    public TwsCaltaVoDeviceBean(BluetoothDevice device, BluetoothDevice anotherDevice) {
        this.mDevice = device;
        this.mAnotherDevice = anotherDevice;
        this.mFirstConnected = !isLocalBonded();
    }

    private void startBluetoothDiscovery() {
        // Discovery is started only while pairing, after the button was clicked, while neither
        // earbud is bonded, and when no scan is running. Cancelling first makes startDiscovery
        // begin a fresh scan.
        if (isPairingState() && isButtonIsClicked()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!isLocalBonded() && !adapter.isDiscovering()) {
                TwsLog.info(TAG, "toPair !mAdapter.isDiscovering(), so start discovery");
                adapter.cancelDiscovery();
                adapter.startDiscovery();
            }
        }
    }

    /**
     * Copies only the state fields from the newer bean; device, peer, title, view state, bitmap
     * bean, device type and the click flag stay as they were. The discovery check runs after the
     * copy, so it sees the new pair state.
     */
    public void updateScanResultInfo(TwsCaltaVoDeviceBean bean) {
        setUUID(bean.getUUID());
        setPairState(bean.getPairState());
        setBaseStateEarbudsCount(bean.getBaseStateEarbudsCount());
        setBaseBattery(bean.getBaseBattery());
        setRightBattery(bean.getRightBattery());
        setLeftBattery(bean.getLeftBattery());
        setChargeState(bean.getChargeState());
        setLeftVersion(bean.getLeftVersion());
        setRightVersion(bean.getRightVersion());
        setModel(bean.getModel());
        setMaskData(bean.getMaskData());
        setBloomData(bean.getBloomData());
        startBluetoothDiscovery();
    }

    /**
     * Re-runs the discovery check against the current state without copying anything in.
     */
    public void updateScanResultInfoBySelf() {
        startBluetoothDiscovery();
    }

    public void dump() {
        TwsLog.info(TAG, "Device:" + this.mDevice + ", Another:" + this.mAnotherDevice);
        TwsLog.info(TAG, "PairState:" + this.mPairState + ", EarbudsCount:" + this.mBaseStateEarbudsCount + ", BoxBattery:" + this.mBoxBattery + ", R Battery:" + this.mRightBattery + ", L Battery:" + this.mLeftBattery + ", ChargeState:" + this.mChargeState);
        TwsLog.info(TAG, "Left Version:" + this.mLeftVersion + ", Right Version:" + this.mRightVersion + ", Model:" + this.mModel);
        TwsLog.info(TAG, "isBaseClosed:" + isBaseClosed() + ", isAllEarbudsInBase():" + isAllEarbudsInBase() + " UUID: " + mUUID);
    }

    /**
     * A null argument counts as a change. Only pair state, earbud/base flags, the three battery
     * levels and charge state are compared, so differing versions, model or mask data alone return
     * false.
     */
    public boolean isInfoChanged(TwsCaltaVoDeviceBean info) {
        if (info == null) {
            return true;
        }
        boolean bResult = true;
        TwsLog.info(TAG, "this == " + toString() + " , info == " + info.toString());
        if (this.mPairState != info.getPairState() || this.mBaseStateEarbudsCount != info.getBaseStateEarbudsCount() || this.mBoxBattery != info.getBaseBattery() || this.mRightBattery != info.getRightBattery() || this.mLeftBattery != info.getLeftBattery() || this.mChargeState != info.getChargeState()) {
            bResult = true;
        } else {
            bResult = false;
        }
        return bResult;
    }

    /**
     * Decides by the parity of the address's last hex digit: "...:A3" gives 3, odd, so left;
     * "...:B4" gives 4, even, so right. Any failure, such as a null device or a non-hex digit,
     * falls back to reporting left.
     */
    public boolean isLeftEarbud() {
        boolean isLeftBud = false;
        try {
            String address = this.mDevice.getAddress();
            String character = address.substring(address.length() - 1);
            int localInt = Integer.parseInt(character, 16);
            if ((localInt & 1) == 1) {
                isLeftBud = true;
            }
            return isLeftBud;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public boolean isDismissAdd() {
        return this.mDismissType == 2;
    }

    public boolean isDismissNotAdd() {
        return this.mDismissType == 3;
    }

    public void setDismissAdd() {
        this.mDismissType = 2;
    }

    public void setDismissNotAdd() {
        this.mDismissType = 3;
    }

    public boolean isNoPairingNoConnected() {
        return this.mPairState == 0;
    }

    public boolean isPairingState() {
        return this.mPairState == 1;
    }

    public boolean isConnectedState() {
        return this.mPairState == 2;
    }

    /**
     * A null peer or the all-zero address counts as no usable peer.
     */
    public boolean isValidAnotherAddress() {
        return (this.mAnotherDevice == null || "00:00:00:00:00:00".equals(this.mAnotherDevice.getAddress())) ? false : true;
    }

    /**
     * Returns the other member of the pair, or null when the argument matches neither; the
     * argument must be non-null because equals is called on it.
     */
    public BluetoothDevice getAnotherDevice(BluetoothDevice device) {
        if (device.equals(this.mDevice)) {
            return this.mAnotherDevice;
        }
        if (device.equals(this.mAnotherDevice)) {
            return this.mDevice;
        }
        return null;
    }

    public boolean isOneOfDevice(BluetoothDevice device) {
        return device.equals(this.mDevice) || device.equals(this.mAnotherDevice);
    }

    public boolean isLocalBonded() {
        // The peer is checked only when its address is usable.
        return this.mDevice.getBondState() == BluetoothDevice.BOND_BONDED || (isValidAnotherAddress() && this.mAnotherDevice.getBondState() == BluetoothDevice.BOND_BONDED);
    }

    /**
     * Both low bits must be set; for example 7 (both in base, base closed) gives true and 5 (left
     * only, closed) gives false.
     */
    public boolean isAllEarbudsInBase() {
        return (this.mBaseStateEarbudsCount & 3) == 3;
    }

    public boolean isLeftEarbudsInBase() {
        return (this.mBaseStateEarbudsCount & 1) == 1;
    }

    public boolean isRightEarbudsInBase() {
        return (this.mBaseStateEarbudsCount & 2) == 2;
    }

    public boolean isOneEarbudInBase() {
        return isLeftEarbudsInBase() || isRightEarbudsInBase();
    }

    /**
     * True only for exactly 0; a value such as 4 (closed base, no earbuds) is not counted as out
     * of base.
     */
    public boolean isEarbudsOutOfBase() {
        return this.mBaseStateEarbudsCount == 0;
    }

    public boolean isFeiyuClosed() {
        return (this.mBaseStateEarbudsCount & 8) == 8;
    }

    /**
     * Either closed bit counts, so 4, 8 and 12 all report the base as closed.
     */
    public boolean isBaseClosed() {
        return (this.mBaseStateEarbudsCount & 4) == 4 || isFeiyuClosed();
    }

    /**
     * True for device type 2 or 3 whatever the flags, or when both earbuds are in the base. With
     * only one earbud in the base it is true just when the other earbud's battery is still -1; for
     * example flags 1 with right battery -1 gives true, but with right battery 60 gives false.
     */
    public boolean isResiduesEarBudsInBase() {
        if (getDeviceType() == 2 || getDeviceType() == 3) {
            return true;
        }
        if (isAllEarbudsInBase()) {
            return true;
        }
        if (isLeftEarbudsInBase() && this.mRightBattery == -1) {
            return true;
        }
        if (isRightEarbudsInBase() && this.mLeftBattery == -1) {
            return true;
        }
        return false;
    }

    public boolean isFirstConnected() {
        return this.mFirstConnected;
    }

    public boolean isButtonIsClicked() {
        return this.mButtonIsClicked;
    }

    /**
     * Passes the device with the current mask and bloom data, so those should be set, for example
     * by updateScanResultInfo, before asking.
     */
    public boolean isAccountConnected() {
        boolean canGattConnect = AccountManager.getInstance().canGattConnect(this.mDevice, this.mMaskData, this.mBloomData);
        return canGattConnect;
    }

    /**
     * Charge state is a bit field like the base flags: 1 = left, 2 = right, 4 = base; 6 means
     * right earbud and base charging.
     */
    public boolean isBaseCharging() {
        return (this.mChargeState & 4) == 4;
    }

    public boolean isLeftCharging() {
        return (this.mChargeState & 1) == 1;
    }

    public boolean isRightCharging() {
        return (this.mChargeState & 2) == 2;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setBaseStateEarbudsCount(int mBaseStateEarbudsCount) {
        this.mBaseStateEarbudsCount = mBaseStateEarbudsCount;
    }

    public void setRightVersion(int rightVersion) {
        this.mRightVersion = rightVersion;
    }

    public void setLeftVersion(int leftVersion) {
        this.mLeftVersion = leftVersion;
    }

    public void setChargeState(int chargeState) {
        this.mChargeState = chargeState;
    }

    public void setLeftBattery(int leftBattery) {
        this.mLeftBattery = leftBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.mRightBattery = rightBattery;
    }

    public void setBaseBattery(int boxBattery) {
        this.mBoxBattery = boxBattery;
    }

    public void setPairState(int state) {
        this.mPairState = state;
    }

    public void setButtonIsClicked() {
        this.mButtonIsClicked = true;
    }

    public void setAccountFlag(boolean accountFlag) {
        this.mAccountFlag = accountFlag;
    }

    public void setBitmapNameBean(TwsCaltaVoBitmapNameBean bean) {
        this.mBitmapNameBean = bean;
    }

    public void setHoldSecond(int holdSecond) {
        this.mHoldSecond = holdSecond;
    }

    public void setModel(int model) {
        this.mModel = model;
    }

    public void setUUID(int uuid) {
        mUUID = uuid;
    }

    /**
     * Takes effect only for a pair that was unbonded at construction and only after the button was
     * clicked; once set it is never cleared here.
     */
    public void setGotoFeatures() {
        if (this.mFirstConnected && this.mButtonIsClicked) {
            this.mGotoFeatures = true;
        }
    }

    public int getPairState() {
        return this.mPairState;
    }

    public BluetoothDevice getDevice() {
        return this.mDevice;
    }

    /**
     * Resolves the peer lazily from the device's peer address and caches it. Every failure path
     * returns null without caching, so a later call tries again.
     */
    public BluetoothDevice getAnotherDevice() {
        if (this.mAnotherDevice == null) {
            try {
                BluetoothDevice device = getDevice();
                if (device == null) {
                    TwsLog.error(TAG, "getAnotherDevice device == null !");
                    return null;
                }
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    TwsLog.error(TAG, "getAnotherDevice adapter == null !");
                    return null;
                }
                String anotherAddr = "";
                TwsLog.infoFormat(TAG, "getAnotherDevice isTwsPlusDevice: %b, isTwsDevice: %b", Boolean.valueOf(TwsDeviceUtil.isTwsPlusDevice(device)), Boolean.valueOf(TwsDeviceUtil.isTwsDevice(device)));
                // The TWS-plus check comes first, so a device matching both checks takes its peer
                // from the TWS-plus lookup.
                if (TwsDeviceUtil.isTwsPlusDevice(device)) {
                    anotherAddr = TwsCaltaVoUtils.getTwsPlusPeerAddress(device);
                } else if (TwsDeviceUtil.isTwsDevice(device)) {
                    anotherAddr = TwsDeviceUtil.getTwsPeerAddress(device);
                }
                if (TextUtils.isEmpty(anotherAddr)) {
                    TwsLog.error(TAG, "getAnotherDevice peerAddress is invalid !");
                    return null;
                }
                this.mAnotherDevice = adapter.getRemoteDevice(anotherAddr);
                TwsLog.infoFormat(TAG, "getAnotherDevice mAnotherDevice: %s", this.mAnotherDevice);
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "getAnotherDevice: ", e);
                return null;
            }
        }
        return this.mAnotherDevice;
    }

    public int getDeviceType() {
        return this.mDeviceType;
    }

    public int getRightVersion() {
        return this.mRightVersion;
    }

    public int getLeftVersion() {
        return this.mLeftVersion;
    }

    public int getBaseStateEarbudsCount() {
        return this.mBaseStateEarbudsCount;
    }

    public int getChargeState() {
        return this.mChargeState;
    }

    public int getLeftBattery() {
        return this.mLeftBattery;
    }

    public int getRightBattery() {
        return this.mRightBattery;
    }

    public int getBaseBattery() {
        return this.mBoxBattery;
    }

    public boolean isGotoFeatures() {
        return this.mGotoFeatures;
    }

    public boolean getAccountFlag() {
        return this.mAccountFlag;
    }

    public byte[] getData() {
        return this.mData;
    }

    public void setMaskData(byte[] data) {
        this.mMaskData = data;
    }

    public byte[] getMaskData() {
        return this.mMaskData;
    }

    public void setBloomData(byte[] data) {
        this.mBloomData = data;
    }

    public byte[] getBloomData() {
        return this.mBloomData;
    }

    public TwsCaltaVoBitmapNameBean getBitmapNameBean() {
        return this.mBitmapNameBean;
    }

    public int getHoldSecond() {
        return this.mHoldSecond;
    }

    public int getAdType() {
        return mAdType;
    }

    public int getAdLength() {
        return mAdLength;
    }

    public int getUUID() {
        return mUUID;
    }

    /**
     * A missing bitmap bean is treated the same as an empty online bitmap.
     */
    public boolean isOnlineBitmapEmpty() {
        return this.mBitmapNameBean == null || this.mBitmapNameBean.isOnlineBitmapEmpty();
    }

    /**
     * Entering state 70 from any other state clears the button-click flag, which stops
     * startBluetoothDiscovery from scanning until the button is clicked again; staying in 70
     * leaves the flag alone.
     */
    public void setViewState(int viewState) {
        if (this.mViewState != 70 && viewState == 70 && isButtonIsClicked()) {
            this.mButtonIsClicked = false;
        }
        this.mViewState = viewState;
    }

    public int getViewState() {
        return this.mViewState;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public int getModel() {
        return this.mModel;
    }

    // Finds where the byte sequence [adLength, adType, uuid high, uuid low] starts in data; -1 if absent.
    private int getTargetAdvertisingDataStart(int adLength, int adType, int uuid, byte[] data) {
        // Each value must fit its byte width, and data must be non-empty; otherwise the search
        // returns -1.
        if (adLength < 0 || adLength > 255 || adType < 0 || adType > 255 || uuid < 0 || uuid > 65535 || data == null || data.length == 0) {
            TwsLog.error(TAG, "getTargetAdvertisingDataStart illegal params, adLen=" + adLength + " adType=" + adType + " uuid=" + uuid + " data[" + data + "]");
            return -1;
        }
        // The uuid is split big-endian: 0x1234 becomes the bytes 0x12, 0x34. Both sides are
        // compared as signed bytes, so values above 127 still match.
        byte[] targetData = {(byte) (adLength & 255), (byte) (adType & 255), (byte) ((uuid >> 8) & 255), (byte) (uuid & 255)};
        int maxIndex = data.length;
        // Scans for the first byte, then checks up to three following bytes; for data {0x05, 0x15,
        // 0x03, 0x12, 0x34} with adLength 0x15, adType 3 and uuid 0x1234, the match starts at
        // index 1.
        for (int hitFlag = 0; hitFlag < maxIndex; hitFlag++) {
            if (data[hitFlag] == targetData[0]) {
                int i = 1;
                boolean nextHitFlag = true;
                while (true) {
                    // Running off the end of data stops the inner loop with i below 4, so a
                    // partial match at the tail is rejected by the i == 4 test.
                    if (i >= 4 || hitFlag + i >= maxIndex) {
                        break;
                    }
                    if (targetData[i] != data[hitFlag + i]) {
                        nextHitFlag = false;
                        break;
                    }
                    i++;
                }
                if (nextHitFlag && i == 4) {
                    TwsLog.debug(TAG, "hit the target, index = " + hitFlag);
                    return hitFlag;
                }
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        // Unlike dump, this omits the batteries, charge state, versions and model.
        return "Device:" + this.mDevice + ", Another:" + this.mAnotherDevice + "PairState:" + this.mPairState + ", EarbudsCount:" + this.mBaseStateEarbudsCount + "isBaseClosed:" + isBaseClosed() + ", isAllEarbudsInBase:" + isAllEarbudsInBase();
    }
}

/*
 * Tracks at most one TWS earbud prompt at a time and feeds BLE scan results, bond and connection
 * broadcasts, button clicks, timeouts and OTA notices into a view state machine. Nearly every
 * input ends in updateStateMachine, which asks TwsCaltaVoUtils for an integer state computed from
 * the view and the bean; dispatchState then turns that integer into a request on
 * TwsCaltaVoViewStateMachine. The machine is built with this manager as its
 * TwsCaltaVoStateListener, and onStateChanged stores the entered state on the bean and tells the
 * PairModel view. The shared deviceBean is given a new bean only in onBleScanResult and is nulled
 * there or in clearDeviceBean. dismissList is assigned only by start and reset, and setConfig
 * supplies the config and model map used to judge new advertisements.
 */
package com.android.vivo.tws.caltavo.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.content.Intent;
import android.text.TextUtils;

import com.android.vivo.tws.caltavo.bean.TwsCaltaVoDeviceBean;
import com.vivo.tws.bean.TwsConfig;

import app.bluetooth.GattManager;
import app.util2.TwsLog;
import app.util3.VivoUtils;
import contract.PairModel;
import callback.TwsCaltaVoStateListener;
import app.presenter.CaltaVoEventListener;
import caltavo.animation.TwsCaltaVoUtils;
import caltavo.animation.TwsCaltaVoBitmapUtils;
import caltavo.scan.ConvertUtil;
import caltavo.scan.ParserMaker;
import bond.BondHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import app.util3.TwsDeviceUtil;

public class TwsCaltaVoCheckingManager implements TwsCaltaVoStateListener {
    private static final String TAG = "TwsCaltaVoCheckingManager";

    /**
     * Labels where an update came from; updateStateMachine only logs it, so the value never
     * changes which state is dispatched.
     */
    public enum UpdateSource {
        SOURCE_BLE,
        SOURCE_CLICK,
        SOURCE_TIMEOUT,
        SOURCE_GAIA,
        SOURCE_BLUETOOTHSTAE
    }

    private List<String> addressList = new LinkedList<>();
    private TwsConfig config;
    /**
     * Dismissed devices that new advertisements are checked against through shouldShowTempInfo; it
     * is null until start or reset assigns the result of resetDismissList.
     */
    private List<String> dismissList;
    /**
     * The single device currently shown; null means no prompt, and most handlers return early on
     * null.
     */
    private volatile TwsCaltaVoDeviceBean deviceBean;
    /**
     * While true, timeouts, destroy, OTA updates and found-device broadcasts change nothing;
     * clearDeviceBean resets it to false.
     */
    private volatile boolean isPrivacyViewShowing;
    /**
     * Built from config in setConfig and passed to shouldShowTempInfo; it stays null until
     * setConfig is called.
     */
    private Map<Integer, Integer> modelMap;
    /**
     * Created lazily by setTwsIsOtaing and holds the address under OTA, or null once that OTA
     * ends.
     */
    private AtomicReference<String> otaingAddress;
    private TwsCaltaVoViewStateMachine stateMachine;
    private PairModel view;

    public TwsCaltaVoCheckingManager(PairModel pairModel) {
        this.view = pairModel;
        // The machine gets this manager as its listener, so its state changes arrive in
        // onStateChanged.
        this.stateMachine = new TwsCaltaVoViewStateMachine(this);
    }

    /**
     * Used on a button click while the view state is 30 or 40.
     */
    private void connectDevice() {
        // Connecting needs a concrete device; if the view does not implement
        // CaltaVoEventListener, the request is silently dropped.
        if (this.deviceBean == null || this.deviceBean.getDevice() == null) {
            TwsLog.info(TAG, "toConnect mTwsCaltaVoDeviceBean == " + this.deviceBean);
        } else if (this.view instanceof CaltaVoEventListener) {
            ((CaltaVoEventListener) this.view).connect(this.deviceBean.getDevice());
        }
    }

    /**
     * Used on a button click in view state 20, just before the asynchronous GATT connect.
     */
    private void markAccountFlag() {
        if (this.deviceBean != null) {
            this.deviceBean.setAccountFlag(true);
        }
    }

    private void refreshScanResultInfo() {
        if (this.deviceBean == null) {
            return;
        }
        this.deviceBean.updateScanResultInfoBySelf();
    }

    /**
     * Called only from clearDeviceBean when the bean is flagged dismiss-add; the membership check
     * keeps the same device from being stored twice.
     */
    private void saveDismissDevice() {
        if (TwsCaltaVoUtils.isInDismissList(this.dismissList, this.deviceBean)) {
            return;
        }
        TwsCaltaVoUtils.addDismissDevice(this.dismissList, this.deviceBean);
    }

    /**
     * The state is computed from the bean that is passed in, but dispatchState checks the
     * deviceBean field, so a null field drops the update whatever bean was passed.
     */
    private void updateStateMachine(TwsCaltaVoDeviceBean twsCaltaVoDeviceBean, UpdateSource updateSource) {
        TwsLog.info(TAG, "updateStateMachine , updateSource == " + updateSource);
        dispatchState(TwsCaltaVoUtils.getStateFromPairDeviceBean(this.view, twsCaltaVoDeviceBean));
    }

    /**
     * Returns true only when both beans have a device, the scanned device or its TWS peer has the
     * current address, and the scan reports a closed base or changed info; only then is the scan
     * data merged into deviceBean. Example: current address A, scan from B whose peer is A, info
     * changed, so the bean is merged and true is returned.
     */
    private boolean updateDeviceBeanData(TwsCaltaVoDeviceBean twsCaltaVoDeviceBean) {
        if (TwsCaltaVoUtils.isDeviceMissing(this.deviceBean)) {
            TwsLog.info(TAG, "updateTwsCaltaVoDeviceBeanData mTwsCaltaVoDeviceBean isDeviceBeanEmpty");
            return false;
        } else if (TwsCaltaVoUtils.isDeviceMissing(twsCaltaVoDeviceBean)) {
            TwsLog.info(TAG, "updateTwsCaltaVoDeviceBeanData tempInfo isDeviceBeanEmpty");
            return false;
        } else {
            String address = this.deviceBean.getDevice().getAddress();
            // Either earbud of the pair can advertise, so a match on the peer address counts as
            // the same device.
            if (TextUtils.equals(address, twsCaltaVoDeviceBean.getDevice().getAddress()) || TextUtils.equals(address, TwsDeviceUtil.getTwsPeerAddress(twsCaltaVoDeviceBean.getDevice()))) {
                // A closed base forces the merge even when isBeanInfoChanged reports no change.
                if (twsCaltaVoDeviceBean.isBaseClosed() || TwsCaltaVoUtils.isBeanInfoChanged(this.deviceBean, twsCaltaVoDeviceBean)) {
                    TwsLog.info(TAG, "updateTwsCaltaVoDeviceBeanData mTwsCaltaVoDeviceBean update");
                    this.deviceBean.updateScanResultInfo(twsCaltaVoDeviceBean);
                    return true;
                }
                TwsLog.info(TAG, "updateTwsCaltaVoDeviceBeanData device == " + address + " , tempInfo.getDevice() == " + twsCaltaVoDeviceBean.getDevice() + " , tempInfo.getTwsPeerDevice() == " + TwsDeviceUtil.getTwsPeerAddress(twsCaltaVoDeviceBean.getDevice()));
                return false;
            }
            TwsLog.info(TAG, "updateTwsCaltaVoDeviceBeanData device == " + address + " , tempInfo.getDevice() == " + twsCaltaVoDeviceBean.getDevice() + " , tempInfo.getTwsPeerDevice() == " + TwsDeviceUtil.getTwsPeerAddress(twsCaltaVoDeviceBean.getDevice()));
            return false;
        }
    }

    /**
     * With a bean shown, only an unbond of one of its two earbuds matters and it recomputes the
     * state. With no bean, the view is told the device disconnected and the device is removed from
     * the dismiss list.
     */
    private void handleDeviceUnbonded(BluetoothDevice bluetoothDevice) {
        if (this.deviceBean != null) {
            BluetoothDevice device = this.deviceBean.getDevice();
            BluetoothDevice anotherDevice = this.deviceBean.getAnotherDevice();
            if (!bluetoothDevice.equals(device) && !bluetoothDevice.equals(anotherDevice)) {
                return;
            }
            refreshStateForBluetooth();
            return;
        }
        if (this.view instanceof CaltaVoEventListener) {
            ((CaltaVoEventListener) this.view).onConnectStateChanged(bluetoothDevice, false);
        }
        TwsCaltaVoUtils.removeDismissDevice(this.dismissList, bluetoothDevice);
    }

    private void handleConnectStateChanged(BluetoothDevice bluetoothDevice, int state, boolean hasTwsDeviceConnected) {
        if (this.deviceBean != null) {
            BluetoothDevice device = this.deviceBean.getDevice();
            BluetoothDevice anotherDevice = this.deviceBean.getAnotherDevice();
            // This only acts on STATE_CONNECTED when the TWS device is
            // connected to this phone, and only while the view is below state 70. From 70 on the
            // device is already connected, so repeated connect events must not restart the flow.
            if ((!bluetoothDevice.equals(device) && !bluetoothDevice.equals(anotherDevice)) || state != BluetoothProfile.STATE_CONNECTED || !hasTwsDeviceConnected || this.deviceBean.getViewState() >= 70) {
                return;
            }
            TwsLog.info(TAG, "onDeviceConnectStateChanged is localPhoneConnected");
            updateStateMachine(this.deviceBean, UpdateSource.SOURCE_BLUETOOTHSTAE);
            return;
        }
        // With no bean shown, a connect event on a TWS link is passed straight to the view instead
        // of the state machine.
        TwsLog.info(TAG, "checkCaltaVoViewUpdate mTwsCaltaVoDeviceBean == null");
        if (state == BluetoothProfile.STATE_CONNECTED && hasTwsDeviceConnected && (this.view instanceof CaltaVoEventListener)) {
            ((CaltaVoEventListener) this.view).onConnectStateChanged(bluetoothDevice, true);
        }
    }

    /**
     * Shared by timeouts, destroy and OTA start. The dismiss flag is set before the state is
     * computed so the new state reflects it, and updateDismissState returning true (no bean) stops
     * the update.
     */
    private void dispatchUpdateIfAllowed(boolean dismissAdd, UpdateSource updateSource) {
        if (this.isPrivacyViewShowing) {
            return;
        }
        if (updateDismissState(dismissAdd)) {
            return;
        }
        updateStateMachine(this.deviceBean, updateSource);
    }

    private void applyDeviceType(TwsCaltaVoDeviceBean twsCaltaVoDeviceBean, TwsConfig twsConfig) {
        twsCaltaVoDeviceBean.setDeviceType(TwsCaltaVoUtils.getDeviceType(twsConfig, twsCaltaVoDeviceBean));
    }

    /**
     * The view is notified before every request, even for a value with no case, which then only
     * returns. The integers are the codes returned by getStateFromPairDeviceBean, and each one
     * maps to one request on the machine.
     */
    private void dispatchState(int state) {
        if (this.deviceBean == null) {
            TwsLog.info(TAG, "optionDeviceBeanState mTwsCaltaVoDeviceBean == null");
            return;
        }
        this.view.onDeviceBeanStateToMachine();
        TwsLog.info(TAG, "optionDeviceBeanState , state == " + state);
        switch (state) {
            case 1:
                this.stateMachine.requestUnbind();
                return;
            case 20:
                this.stateMachine.requestUnbindWithAccount();
                return;
            case 30:
                this.stateMachine.requestBind();
                return;
            case 40:
                this.stateMachine.requestBindWithAccount();
                return;
            case 50:
                this.stateMachine.requestWaitOpenScan();
                return;
            case 60:
                this.stateMachine.requestConnecting();
                return;
            case 70:
                this.stateMachine.requestFirstConnected();
                return;
            case 80:
                this.stateMachine.requestReconnect();
                return;
            case 90:
                this.stateMachine.requestDismiss();
                return;
            default:
                return;
        }
    }

    // Returns true when there is no device bean to update.
    private boolean updateDismissState(boolean dismissAdd) {
        if (this.deviceBean == null) {
            return true;
        }
        if (dismissAdd) {
            this.deviceBean.setDismissAdd();
        } else {
            this.deviceBean.setDismissNotAdd();
        }
        return false;
    }

    /**
     * The return value is ignored, so with no bean this does nothing.
     */
    private void dismissAndAdd() {
        updateDismissState(true);
    }

    /**
     * Assumes a non-null bean; its only caller, onClickToUpdate, has already checked that, and it
     * runs only for view state 70.
     */
    private void gotoFeatures() {
        this.deviceBean.setGotoFeatures();
        dismissAndAdd();
    }

    @Override // callback.TwsCaltaVoStateListener
    public void onStateChanged(int state) {
        // Storing the state on the bean is what later reads of getViewState see, such as the click
        // switch and the at-least-70 check in handleConnectStateChanged.
        TwsLog.info(TAG, "onEnterStateNotifyUI state == " + TwsCaltaVoUtils.getStateName(state));
        if (this.view != null && this.deviceBean != null) {
            this.deviceBean.setViewState(state);
            this.view.onDeviceBeanStateFromMachineNotifyUI(this.deviceBean);
        }
    }

    private void refreshStateForBluetooth() {
        if (this.deviceBean == null) {
            return;
        }
        // The dismiss flag follows whether this phone holds the TWS link: dismiss-add when
        // connected locally, dismiss-not-add otherwise.
        updateDismissState(TwsCaltaVoUtils.isLocalPhoneConnected(this.view, this.deviceBean));
        updateStateMachine(this.deviceBean, UpdateSource.SOURCE_BLUETOOTHSTAE);
    }

    /**
     * Acts only when no bean is shown and the device has a TWS link to this phone.
     */
    public void addDeviceToDismissList(BluetoothDevice bluetoothDevice) {
        boolean hasTwsDeviceConnected = TwsCaltaVoUtils.hasTwsDeviceConnected(this.view, bluetoothDevice);
        TwsLog.info(TAG, "addDeviceToDismissList localPhoneConnected");
        if (!hasTwsDeviceConnected || this.deviceBean != null) {
            return;
        }
        String address = bluetoothDevice.getAddress();
        String peerAddress = TwsCaltaVoUtils.getPeerAddress(bluetoothDevice);
        TwsLog.info(TAG, "addDeviceToDismissList address: " + address + " , twsPeerDeviceAddress: " + peerAddress);
        if (TwsCaltaVoUtils.containsAddress(this.dismissList, address)) {
            return;
        }
        // The address is added when there is no peer address, or when the peer address is not
        // already listed. Example: peer P already listed means the pair is known and nothing is
        // added.
        if (!TextUtils.isEmpty(peerAddress) ? !TwsCaltaVoUtils.containsAddress(this.dismissList, peerAddress) : true) {
            TwsCaltaVoUtils.addAddress(this.dismissList, address);
        }
    }

    /**
     * Runs the same path as a timeout with dismiss-not-add, so the state is recomputed unless the
     * privacy view is showing or no bean exists.
     */
    public void destroy() {
        TwsLog.info(TAG, "destroy");
        onTimeout(false);
    }

    public String getCurrentAddress() {
        return (this.deviceBean == null || this.deviceBean.getDevice() == null) ? null : this.deviceBean.getDevice().getAddress();
    }

    /**
     * With no device showing, a TWS advertisement can create a new bean if shouldShowTempInfo
     * accepts it (rssi, dismiss list and model map). The bean is thrown away again if
     * no bitmap names load for its model or its device type resolves to 0. Devices being updated
     * over the air are ignored.
     */
    public void onBleScanResult(BluetoothDevice bluetoothDevice, ScanRecord scanRecord, int rssi) {
        // Advertisements with no device, record or raw bytes are dropped before parsing.
        if (bluetoothDevice == null || scanRecord == null || scanRecord.getBytes() == null) {
            TwsLog.debug(TAG, "isBleEligible device == " + bluetoothDevice + " , scanRecord == " + scanRecord);
            return;
        }
        TwsCaltaVoDeviceBean tempBean = ConvertUtil.toDeviceBean(ParserMaker.getInstance().parse(bluetoothDevice, scanRecord));
        if (tempBean == null) {
            return;
        }
        // The device type is set on the temporary bean before the TWS and OTA checks receive it.
        applyDeviceType(tempBean, this.config);
        if (!TwsCaltaVoUtils.isTwsDevice(tempBean)) {
            TwsLog.debug(TAG, "isBleEligible , ble is not tws");
        } else if (TwsCaltaVoUtils.isCaltaVoViewOtaing(this.otaingAddress, tempBean)) {
            TwsLog.info(TAG, "checkCaltaVoViewOtaing true");
        } else {
            if (this.deviceBean == null) {
                // A new bean is built only when shouldShowTempInfo accepts this advertisement
                // given its rssi, the dismiss list and the model map.
                if (TwsCaltaVoUtils.shouldShowTempInfo(this.view, tempBean, rssi, this.dismissList, this.modelMap)) {
                    // The bean keeps both earbud devices, then copies the scan data and takes its
                    // title, hold time, type and bitmap names from config.
                    this.deviceBean = new TwsCaltaVoDeviceBean(tempBean.getDevice(), tempBean.getAnotherDevice());
                    this.deviceBean.updateScanResultInfo(tempBean);
                    this.deviceBean.setTitle(TwsCaltaVoUtils.getAliasName(this.config, this.deviceBean));
                    this.deviceBean.setHoldSecond(TwsCaltaVoUtils.getHoldSecond(this.config, this.deviceBean));
                    this.deviceBean.setDeviceType(TwsCaltaVoUtils.getDeviceType(this.config, this.deviceBean));
                    this.deviceBean.setBitmapNameBean(TwsCaltaVoBitmapUtils.loadBitmapsNameBean(this.config, this.deviceBean.getModel()));
                    if (this.deviceBean.getBitmapNameBean() == null) {
                        TwsLog.info(TAG, "checkCaltaVoViewDrawingOrOtaing mTwsCaltaVoDeviceBean.getBitmapNameBean() == null so do not show");
                        this.deviceBean = null;
                    }
                    if (this.deviceBean != null && this.deviceBean.getDeviceType() == 0) {
                        TwsLog.info(TAG, "checkCaltaVoViewDrawingOrOtaing getDeviceType == 0 so do not show");
                        this.deviceBean = null;
                    }
                }
            } else if (!updateDeviceBeanData(tempBean)) {
                TwsLog.debug(TAG, "isBleEligible , ble is not changed");
                return;
            } else if (TwsCaltaVoUtils.isConnectedWithOtherPhone(this.view, this.deviceBean)) {
                TwsLog.debug(TAG, "isBleEligible , checkDeviceConnectedWithOtherPhone");
                updateDismissState(true);
            }
            // Reached both for a new bean and for a merged update; if the new bean was discarded
            // above, dispatchState returns because the field is null.
            updateStateMachine(this.deviceBean, UpdateSource.SOURCE_BLE);
        }
    }

    /**
     * True only for a connect broadcast of the very address recorded as under OTA.
     */
    public boolean isConnectedOtaingDevice(Intent intent) {
        BluetoothDevice intentDevice;
        if (intent == null || (intentDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE")) == null) {
            return false;
        }
        // A missing state extra reads as 0, which is STATE_DISCONNECTED, so it can never match the
        // connected check.
        int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
        boolean hasTwsDeviceConnected = TwsCaltaVoUtils.hasTwsDeviceConnected(this.view, intentDevice);
        if (state == BluetoothProfile.STATE_CONNECTED && hasTwsDeviceConnected) {
            TwsLog.info(TAG, "isConnectedOtaingDevice mIsOtaing == " + this.otaingAddress + " , intentDevice == " + intentDevice);
            if (this.otaingAddress != null && this.otaingAddress.get() != null && TextUtils.equals(this.otaingAddress.get(), intentDevice.getAddress())) {
                TwsLog.info(TAG, "isConnectedOtaingDevice mIsOtaing is connected");
                return true;
            }
        }
        return false;
    }

    /**
     * Having no bean counts as missing bitmaps.
     */
    public boolean isOnlineBitmapMissing() {
        if (this.deviceBean == null) {
            return true;
        }
        return this.deviceBean.isOnlineBitmapEmpty();
    }

    public boolean hasDeviceBean() {
        return this.deviceBean != null;
    }

    /**
     * A click without the button dismisses with dismiss-add and recomputes. With the button, once
     * the bean has recorded a click, further clicks are only logged. The first click runs the
     * action for the current view state and then recomputes; states without a case only recompute.
     */
    public void onClickToUpdate(boolean isClickButton) {
        if (this.deviceBean == null) {
            TwsLog.error(TAG, "onClickToUpdateDeviceBean mTwsCaltaVoDeviceBean == null");
        } else if (!isClickButton) {
            TwsLog.error(TAG, "onClickToUpdateDeviceBean isClickButton == false , so dismiss dialog");
            dismissAndAdd();
            updateStateMachine(this.deviceBean, UpdateSource.SOURCE_CLICK);
        } else if (this.deviceBean.isButtonIsClicked()) {
            TwsLog.debug(TAG, "onClickToUpdateDeviceBean buttonIsClicked == true");
        } else {
            this.deviceBean.setButtonIsClicked();
            int viewState = this.deviceBean.getViewState();
            TwsLog.info(TAG, "onClickToUpdateDeviceBean , state == " + viewState);
            switch (viewState) {
                case 1:
                    refreshScanResultInfo();
                    break;
                case 20:
                    markAccountFlag();
                    // State 20 marks the account flag and starts an asynchronous GATT connection
                    // to the main device.
                    GattManager.getInstance().connectAsync(this.deviceBean.getDevice());
                    break;
                case 30:
                case 40:
                    connectDevice();
                    break;
                // State 70 marks the bean for features and sets dismiss-add before the state is
                // recomputed.
                case 70:
                    gotoFeatures();
                    break;
            }
            updateStateMachine(this.deviceBean, UpdateSource.SOURCE_CLICK);
        }
    }

    public void onDeviceActionFound(Intent intent) {
        if (intent == null || this.deviceBean == null || this.isPrivacyViewShowing) {
            TwsLog.info(TAG, "onDeviceActionFound, intent == " + intent + " , mTwsCaltaVoDeviceBean == " + this.deviceBean + " , isPrivacyViewShowing == " + this.isPrivacyViewShowing);
            return;
        }
        int model = this.deviceBean.getModel();
        boolean isButtonIsClicked = this.deviceBean.isButtonIsClicked();
        BluetoothDevice device = this.deviceBean.getDevice();
        BluetoothDevice anotherDevice = this.deviceBean.getAnotherDevice();
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        TwsLog.info(TAG, "onDeviceActionFound intentDevice:" + (bluetoothDevice != null ? bluetoothDevice.toString() : ""));
        if (bluetoothDevice == null || (!bluetoothDevice.equals(device) && !bluetoothDevice.equals(anotherDevice))) {
            return;
        }
        // Discovery is cancelled once one of the shown earbuds is found, before a bond is
        // attempted.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null && defaultAdapter.isDiscovering()) {
            defaultAdapter.cancelDiscovery();
        }
        TwsLog.debug(TAG, "onDeviceActionFound: model = " + model + " , buttonIsClicked = " + isButtonIsClicked + " , intentDevice = " + bluetoothDevice + " , intentDevice.getType() = " + bluetoothDevice.getType());
        // createBond is called only after the button was clicked and the model supports this
        // device; a false result from any of the three steps logs the same warning.
        if (!isButtonIsClicked || !TwsCaltaVoUtils.isSupportedDevice(model, bluetoothDevice) || !bluetoothDevice.createBond()) {
            TwsLog.warn(TAG, "intentDevice " + bluetoothDevice + " create bond failed");
            return;
        }
        TwsLog.info(TAG, "intentDevice " + bluetoothDevice + "checkDevice == true , intentDevice.createBond() == true");
    }

    public void onDeviceBondOrConnectStateChanged(Intent intent) {
        if (intent == null) {
            return;
        }
        BluetoothDevice intentDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (intentDevice == null) {
            return;
        }
        TwsLog.info(TAG, "onDeviceBondOrConnectStateChanged intent.getAction():" + intent.getAction() + " , intentDevice:" + intentDevice.toString());
        // Any action other than a bond-state change is read as a connection-state change carrying
        // a profile state extra.
        if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(intent.getAction())) {
            if (intentDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                TwsLog.info(TAG, "onDeviceBondStateChanged BOND_NONE");
                handleDeviceUnbonded(intentDevice);
            }
            // A completed bond is handed to BondHelper only while the shown bean is a TWS device.
            if (intentDevice.getBondState() == BluetoothDevice.BOND_BONDED && TwsCaltaVoUtils.isTwsDevice(this.deviceBean)) {
                BondHelper.handleBonded(intentDevice, this.deviceBean);
                return;
            }
            return;
        }
        // A missing state extra reads as 0, which is STATE_DISCONNECTED, so with no TWS link it
        // goes down the unbond path.
        int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
        boolean hasTwsDeviceConnected = TwsCaltaVoUtils.hasTwsDeviceConnected(this.view, intentDevice);
        // A disconnected profile state with no TWS link left is handled like an unbond.
        if (state == BluetoothProfile.STATE_DISCONNECTED && !hasTwsDeviceConnected) {
            TwsLog.info(TAG, "onDeviceConnectStateChanged is not localPhoneConnected");
            handleDeviceUnbonded(intentDevice);
            return;
        }
        handleConnectStateChanged(intentDevice, state, hasTwsDeviceConnected);
    }

    /**
     * Reassigns the dismiss list, then recomputes the state with the dismiss flag taken from the
     * local connection.
     */
    public void reset() {
        TwsLog.info(TAG, "reset");
        this.dismissList = TwsCaltaVoUtils.resetDismissList(this.dismissList);
        refreshStateForBluetooth();
    }

    public void clearDeviceBean() {
        // The dismiss list is saved before the bean is dropped, because saveDismissDevice reads
        // the deviceBean field.
        if (this.deviceBean != null && this.deviceBean.isDismissAdd()) {
            saveDismissDevice();
        }
        this.deviceBean = null;
        this.isPrivacyViewShowing = false;
    }

    public void setPrivacyViewShowing(boolean showing) {
        this.isPrivacyViewShowing = showing;
    }

    public void setConfig(TwsConfig twsConfig) {
        this.config = twsConfig;
        // The model map is rebuilt from the new config, starting from the current map.
        this.modelMap = TwsCaltaVoUtils.getTwsDeviceRssiMap(this.modelMap, this.config);
    }

    /**
     * Starting OTA records the address and, if it belongs to either earbud of the shown bean,
     * recomputes the state with dismiss-not-add. Ending OTA clears the record only for the same
     * address, so ending it for another device leaves the record in place.
     */
    public void setTwsIsOtaing(String address, boolean isOtaing) {
        if (this.otaingAddress == null) {
            this.otaingAddress = new AtomicReference<>();
        }
        if (isOtaing) {
            TwsLog.info(TAG, "setTwsIsOtaing set(otaState) == true");
            this.otaingAddress.set(address);
            if (this.deviceBean != null) {
                BluetoothDevice device = this.deviceBean.getDevice();
                BluetoothDevice anotherDevice = this.deviceBean.getAnotherDevice();
                if ((device == null || !TextUtils.equals(address, device.getAddress())) && (anotherDevice == null || !TextUtils.equals(address, anotherDevice.getAddress()))) {
                    return;
                }
                dispatchUpdateIfAllowed(false, UpdateSource.SOURCE_GAIA);
                return;
            }
            return;
        }
        // Never null here, because the reference is created at the top of this method.
        String otaAddress = this.otaingAddress.get();
        TwsLog.info(TAG, "setTwsIsOtaing false , otaDevice == " + VivoUtils.maskAddress(otaAddress) + " , device == " + VivoUtils.maskAddress(address));
        if (TextUtils.equals(address, otaAddress)) {
            this.otaingAddress.set(null);
        }
    }

    /**
     * Must run before scans are handled so that dismissList is assigned.
     */
    public void start() {
        TwsLog.info(TAG, "start");
        this.dismissList = TwsCaltaVoUtils.resetDismissList(this.dismissList);
    }

    /**
     * dismissAdd decides whether the bean is flagged dismiss-add or dismiss-not-add before the
     * state is recomputed.
     */
    public void onTimeout(boolean dismissAdd) {
        dispatchUpdateIfAllowed(dismissAdd, UpdateSource.SOURCE_TIMEOUT);
    }
}

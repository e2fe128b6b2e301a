/*
 * Keeps per-device privacy records for earphones and opens a privacy terms dialog when a matching
 * device bonds and neither it nor its peer has a record. The constructor links a bond-state
 * receiver to this listener and sends an async request whose "get_config" reply is parsed with
 * Gson into the config that isTwsConfigDevice reads. On unbonding, the device and peer records are
 * dropped and a false flag is written under the device address in shared preferences. One instance
 * is handed out by getInstance until release unregisters the receiver and clears it.
 */
package privacy;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.tws.privacy.bean.DevicePrivacyBean;
import com.vivo.tws.privacy.view.PrivacyTermsDialogActivity;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.TwsLog;
import app.util2.ViewUtils;

import app.util3.TwsDeviceUtil;
import app.util3.VivoBluetoothUtils;
import app.util3.VivoUtils;

import bluetooth2.BondStateReceiver;

/**
 * 隐私模块管理类
 */
public class PrivacyManager implements BondStateReceiver.BondStateListener {

    /**
     * Preferences file with one boolean per device address, written only by clearPrivacyFlag.
     */
    private static final String PREFERENCES_NAME = "TWS_DEVICE_PRIVACY";

    private static PrivacyManager instance = null;

    private Context context;
    private BondStateReceiver receiver;
    private TwsConfig config;

    /**
     * Keyed by Bluetooth address; filled only by addPrivacyBean and emptied for a device and its
     * peer on unbonding.
     */
    private Map<String, DevicePrivacyBean> privacyBeans = new HashMap<>();

    private PrivacyManager(Application application) {
        this.context = application.getApplicationContext();
        // Passing this makes bond changes reach onBondStateChanged; release later unregisters this
        // receiver from the context.
        receiver = new BondStateReceiver(context, this);
        // The reply arrives later, so config stays null until then and isTwsConfigDevice returns
        // false in the meantime.
        Request.obtain("com.vivo.tws", "config_feature").action(2).body("").asyncCall().onSubscribe(new Subscriber() {
            @Override // com.vivo.vipc.databus.interfaces.Subscriber
            public void onResponse(Response response) {
                if (response.isSuccess()) {
                    TwsVipcPacket packet = (TwsVipcPacket) response.getParcelData(TwsVipcPacket.class);
                    if (packet == null) {
                        return;
                    }
                    String command = packet.getCommand();
                    if ("get_config".equals(command)) {
                        String param = packet.getParam();
                        // A parse failure is only logged and a null result is ignored, so any
                        // earlier config is kept.
                        try {
                            TwsConfig data = new Gson().fromJson(param, TwsConfig.class);
                            TwsLog.debug("PrivacyManager", data == null ? "data is null" : "data is not null");
                            if (data != null) {
                                PrivacyManager.this.config = data;
                            }
                        } catch (Exception e) {
                            TwsLog.errorWithThrowable("PrivacyManager", "handleResponse, setConfigToCheckingManager parse data exception", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears the flag for this exact address only; the peer's flag is left as it is.
     */
    private void clearPrivacyFlag(String address) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(address, false);
        edit.apply();
    }

    /**
     * Double-checked locking; the application argument is used only by the call that creates the
     * instance and is ignored afterwards.
     */
    public static PrivacyManager getInstance(Application application) {
        if (instance == null) {
            synchronized (PrivacyManager.class) {
                if (instance == null) {
                    instance = new PrivacyManager(application);
                }
            }
        }
        return instance;
    }

    private void showPrivacyDialog(String address) {
        // Nothing is recorded when skipping, so the next bond event for the device can prompt
        // again.
        if (ViewUtils.isInSplitScreenMode(context)) {
            TwsLog.info("PrivacyManager", "showPrivacyDialog is in split screen mode,do not show privacy dialog");
            return;
        }
        TwsLog.info("PrivacyManager", "showPrivacyDialog");
        Intent intent = new Intent(context, PrivacyTermsDialogActivity.class);
        // Required because the activity is started from the application context, which has no task
        // of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DEVICE", address);
        intent.putExtra("ISLOCATION", false);
        TwsLog.debug("PrivacyManager", "showPrivacyDialog startActivity : " + VivoUtils.maskAddress(address));
        context.startActivity(intent);

    }

    @Override
    public void onBondStateChanged(BluetoothDevice bluetoothDevice, int bondState) {
        TwsLog.debug("PrivacyManager", "notifyBondStateChanged " + bondState);
        // On unpair, both the earbud and its peer are dropped from the
        // map so a later bond can prompt again.
        if (bondState == BluetoothDevice.BOND_NONE) {
            // Unbond cleanup runs only on a domestic build and only for devices recognized by UUID
            // or name.
            if (ViewUtils.isDomesticBuild() && VivoBluetoothUtils.isTwsDeviceByUuidOrName(bluetoothDevice)) {
                privacyBeans.remove(bluetoothDevice.getAddress());
                if (!TextUtils.isEmpty(TwsDeviceUtil.getTwsPeerAddress(bluetoothDevice))) {
                    privacyBeans.remove(TwsDeviceUtil.getTwsPeerAddress(bluetoothDevice));
                }
                clearPrivacyFlag(bluetoothDevice.getAddress());
            }
        } else if (bondState == BluetoothDevice.BOND_BONDED && ViewUtils.isDomesticBuild()) {
            // This check only controls the debug log, not the dialog.
            if (!bluetoothDevice.getAddress().equals(bluetoothDevice.getName())) {
                TwsLog.debug("PrivacyManager", "notifyBondStateChanged BOND_BONDED , device = " + bluetoothDevice);
            }
            // The device qualifies either through the earphone check or by a name match in the
            // fetched config.
            if (VivoBluetoothUtils.isTwsEarphone(bluetoothDevice) || isTwsConfigDevice(bluetoothDevice.getName())) {
                // Prompts only if this address has no record and either there is no peer address
                // or the peer has none; for example, with peer B already recorded, bonding A shows
                // nothing.
                if (!privacyBeans.containsKey(bluetoothDevice.getAddress())&& (TextUtils.isEmpty(TwsDeviceUtil.getTwsPeerAddress(bluetoothDevice)) ||
                        !privacyBeans.containsKey(TwsDeviceUtil.getTwsPeerAddress(bluetoothDevice)))) {
                    TwsLog.debug("PrivacyManager", "notifyBondStateChanged BOND_BONDED showPrivacyDialog");
                    showPrivacyDialog(bluetoothDevice.getAddress());
                }
            }
        }
    }

    public boolean isTwsConfigDevice( String deviceName) {
        // Returns false whenever the config has not arrived or lists no entries.
        if (this.config == null || this.config.getTwsConfig() == null || this.config.getTwsConfig().isEmpty()) {
            TwsLog.info("PrivacyManager", "checkTwsConfigByName mTwsConfig: " + this.config);
            return false;
        }
        TwsLog.info("PrivacyManager", "checkTwsConfigByName deviceName: " + deviceName);
        List<TwsConfig.TwsConfigBean> twsConfig = this.config.getTwsConfig();
        for (int i = 0; i < twsConfig.size(); i++) {
            TwsConfig.TwsConfigBean twsConfigBean = twsConfig.get(i);
            if (twsConfigBean != null) {
                String name = twsConfigBean.getName();
                String projectName = twsConfigBean.getProjectName();
                // TextUtils.equals treats two nulls as equal, so a null deviceName matches an
                // entry whose name or projectName is null; a name such as "FY_PocketV_123" matches
                // an entry named exactly "FY_PocketV_".
                if (TextUtils.equals(deviceName, name) || TextUtils.equals(deviceName, projectName) ||
                        (deviceName != null && deviceName.startsWith("FY_PocketV_") && TextUtils.equals("FY_PocketV_", twsConfigBean.getName()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public DevicePrivacyBean getPrivacyBean(String address) {
        // Null, empty and unknown addresses all yield null, so callers must check the result.
        if (TextUtils.isEmpty(address)) {
            TwsLog.debug("PrivacyManager", "getPrivacyBean error , address == " + VivoUtils.maskAddress(address));
            return null;
        }
        if (!privacyBeans.containsKey(address)) {
            TwsLog.debug("PrivacyManager", "getPrivacyBean address == " + VivoUtils.maskAddress(address) + " is not in Map");
            return null;
        } else {
            return privacyBeans.get(address);
        }
    }

    /**
     * After release the context is null, so any later call on this instance throws; the next
     * getInstance creates a new manager instead of handing out the released one.
     */
    public void release() {
        // The receiver must be unregistered before the context is cleared, because the context
        // performs that call.
        this.context.unregisterReceiver(receiver);
        this.context = null;
        synchronized (PrivacyManager.class) {
            // The identity check stops a previously released object from clearing a newer
            // instance.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void addPrivacyBean(DevicePrivacyBean devicePrivacyBean) {
        // Beans with no address are dropped because the address is the map key.
        if (devicePrivacyBean == null || TextUtils.isEmpty(devicePrivacyBean.getAddress())) {
            return;
        }
        String address = devicePrivacyBean.getAddress();
        // The first bean stored for an address is kept; later ones for it are ignored rather than
        // replacing it.
        if (!privacyBeans.containsKey(address)) {
            privacyBeans.put(address, devicePrivacyBean);
        }
    }
}

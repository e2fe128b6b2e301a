/*
 * Data-binding model for the earbud firmware upgrade screen. Each setter stores its value and
 * notifies the binding id of the same name. The action methods send check, download, install or
 * stop_upgrade OTA requests for the current device's address through RequestSender, and ignore the
 * replies. The constructor passes this model to the repository as its callback. setDevice has to
 * run before any request method, handleStateJson or a changing setDeviceName, because these
 * dereference device or pass it on.
 */
package upgrade2;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.BaseObservable;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.OtaStage;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.UpdateInfo;

import app.util2.BluetoothDeviceNames;
import app.util2.TwsLog;
import initHelpers.BindingIds;
import vipc.RequestSender;
import request.ResponseCallback;
import upgrade.UpgradeRepository;

public class UpgradeViewModel extends BaseObservable {

    private BluetoothDevice device;
    private String deviceName;
    private String version;
    private String firmwareVersion;
    private EarbudAttr attr;
    private String serialNumber;
    /**
     * OTA state code. Codes 1, 3 and 5 are the ones for which setDeviceName skips the automatic
     * check.
     */
    private int state;
    private int installProgress;
    private int downloadProgress;
    private int errorCode;
    private String newVersion;
    private int percent;
    private int mode;
    private boolean busy;
    private EarbudAttr secondaryAttr;
    private String stage;
    private int retryCount;
    private int stepIndex;
    private int event;
    private UpdateInfo updateInfo;
    private UpgradeRepository manager;

    public UpgradeViewModel(UpgradeRepository manager) {
        this.manager = manager;
        this.manager.setCallback(this);
    }

    public EarbudAttr getAttr() {
        return attr;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getVersion() {
        return version;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getMode() {
        return mode;
    }

    public EarbudAttr getSecondaryAttr() {
        return secondaryAttr;
    }

    public int getInstallProgress() {
        return this.installProgress;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public int getPercent() {
        return percent;
    }

    public String getStage() {
        return stage;
    }

    public int getState() {
        return state;
    }

    /**
     * json must be a String instance because it is cast. Gson throws on malformed JSON, and that
     * exception is not caught here. A parsed state causes an earbud status fetch and a sync of the
     * raw JSON. Empty input, or input that Gson parses to null, causes a fresh OTA state fetch and
     * a new check request instead.
     */
    public void handleStateJson(CharSequence json) {
        OtaState stateInfo;
        if (!TextUtils.isEmpty(json)) {
            stateInfo = new Gson().fromJson((String) json, OtaState.class);
        } else {
            stateInfo = null;
        }
        if (stateInfo != null) {
            manager.fetchEarbudStatus(device);
            manager.syncData((String) json);
        } else {
            manager.fetchOtaState(device);
            requestCheck();
        }
    }

    public void installFirmware() {
        // The payload is the update info as JSON, or an empty string if none has been set yet.
        RequestSender.send(RequestSender.buildOtaRequest("install", device.getAddress(), updateInfo != null ? new Gson().toJson(updateInfo) : ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {

            }
        });
    }

    /**
     * The install stage installs and the download stage downloads. Any other stage, including
     * null, sends a check.
     */
    public void onActionClick(View view) {
        TwsLog.debug("UpgradeViewModel", "onClickCheck stage=" + stage);
        if (TextUtils.equals(OtaStage.INSTALL.value(), stage)) {
            installFirmware();
        } else if (TextUtils.equals(OtaStage.DOWNLOAD.value(), stage)) {
            requestDownload();
        } else {
            requestCheck();
        }
    }

    public void setAttr(EarbudAttr attr) {
        this.attr = attr;
        notifyPropertyChanged(BindingIds.attr);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        notifyPropertyChanged(BindingIds.errorCode);
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
        notifyPropertyChanged(BindingIds.stepIndex);
    }

    /**
     * The check runs before the field is updated and only when the name really changes. Going from
     * null to "X" with state 0 sends a check, while the same change with state 3 does not.
     */
    public void setDeviceName(String deviceName) {
        if (!TextUtils.equals(this.deviceName, deviceName)) {
            if (state != 1
                    && state != 3
                    && state != 5) {
                requestCheck();
            }
        }
        this.deviceName = deviceName;
        notifyPropertyChanged(BindingIds.deviceName);
    }

    public void setVersion(String version) {
        this.version = version;
        notifyPropertyChanged(BindingIds.version);
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyPropertyChanged(BindingIds.mode);
    }

    public void setSecondaryAttr(EarbudAttr secondaryAttr) {
        this.secondaryAttr = secondaryAttr;
        notifyPropertyChanged(BindingIds.secondaryAttr);
    }

    public void setInstallProgress(int progress) {
        this.installProgress = progress;
        notifyPropertyChanged(BindingIds.installProgress);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        notifyPropertyChanged(BindingIds.busy);
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
        notifyPropertyChanged(BindingIds.downloadProgress);
    }

    public void setEvent(int event) {
        this.event = event;
        notifyPropertyChanged(BindingIds.event);
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        notifyPropertyChanged(BindingIds.firmwareVersion);
    }

    /**
     * This setter notifies no device property. The only notification comes from setVersion, which
     * receives the device's classic-type name.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
        setVersion(BluetoothDeviceNames.getNameOfType(this.device, BluetoothDevice.DEVICE_TYPE_CLASSIC));
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        notifyPropertyChanged(BindingIds.serialNumber);
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        notifyPropertyChanged(BindingIds.newVersion);
    }

    public void setPercent(int percent) {
        this.percent = percent;
        notifyPropertyChanged(BindingIds.percent);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        notifyPropertyChanged(BindingIds.retryCount);
    }

    public void setStage(String stage) {
        this.stage = stage;
        notifyPropertyChanged(BindingIds.stage);
    }

    public void setState(int state) {
        this.state = state;
        notifyPropertyChanged(BindingIds.state);
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        notifyPropertyChanged(BindingIds.updateInfo);
    }

    public void stopUpgrade() {
        RequestSender.send(RequestSender.buildOtaRequest("stop_upgrade", device.getAddress(), updateInfo != null ? new Gson().toJson(updateInfo) : ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {

            }
        });
    }

    public void requestCheck() {
        // The check request always carries an empty payload, unlike download, install and
        // stop_upgrade.
        RequestSender.send(RequestSender.buildOtaRequest("check", device.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {

            }
        });
    }

    public void requestDownload() {
        RequestSender.send(RequestSender.buildOtaRequest("download", device.getAddress(), updateInfo != null ? new Gson().toJson(updateInfo) : ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {

            }
        });
    }
}

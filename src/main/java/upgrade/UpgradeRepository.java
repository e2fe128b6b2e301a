/*
 * Feeds OTA and earbud status into an UpgradeViewModel from three sources: packets pushed to the
 * two subscriptions opened by subscribe and dispatched by command in handleResponse, replies to
 * fetchOtaState and fetchEarbudStatus, and a state string passed to syncData. OTA states go
 * through applyOtaState or applyOtaStateChanged, and earbud status goes through applyEarbudStatus.
 * Each of these writes to the callback, so setCallback must run before any data arrives.
 * unsubscribe cancels whichever subscriptions exist.
 */
package upgrade;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.EarbudStatusChangedNotification;
import com.vivo.tws.bean.OtaEvent;
import com.vivo.tws.bean.OtaStage;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.UpdateInfo;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import app.util2.TwsLog;

import app.util3.VersionUtils;

import upgrade2.UpgradeViewModel;

import vipc.RequestSender;
import request.ResponseCallback;

public class UpgradeRepository {
    private UpgradeViewModel callback;
    private AsyncCall infoCall;
    private AsyncCall otaCall;

    /**
     * Both subscriptions use action 2 with an empty body; only successful responses reach
     * handleResponse, and failed ones are dropped without a log.
     */
    public void subscribe() {
        infoCall = Request.obtain("com.vivo.tws", "information_feature")
            .action(2)
            .body("").asyncCall();
        infoCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccess()) {
                    handleResponse(response);
                }
            }
        });

        otaCall = Request.obtain("com.vivo.tws", "ota_feature")
            .action(2)
            .body("").asyncCall();
        otaCall.onSubscribe(new Subscriber() {

            @Override
            public void onResponse(Response response) {
                if (response.isSuccess()) {
                    handleResponse(response);
                }
            }
        });
    }

    /**
     * A null or empty string is ignored, and any exception from parsing or applying is caught and
     * logged. This path uses applyOtaState, so it is the only one that can trigger requestCheck.
     */
    public void syncData(String otaStateStr) {
        if (!TextUtils.isEmpty(otaStateStr)) {
            try {
                TwsLog.debug("UpgradeRepository", "syncData " + otaStateStr);
                OtaState otaState = new Gson().fromJson(otaStateStr, OtaState.class);
                applyOtaState(otaState);
            } catch (Exception e) {
                TwsLog.errorWithThrowable("UpgradeRepository", "syncData=>parse otaStateStr", e);
            }
        }
    }

    /**
     * Each call is null-checked, so calling this before subscribe does nothing; the fields are not
     * cleared afterwards.
     */
    public void unsubscribe() {
        if (infoCall != null) {
            infoCall.unSubscribe();
        }
        if (otaCall != null) {
            otaCall.unSubscribe();
        }
    }

    public void setCallback(UpgradeViewModel callback) {
        this.callback = callback;
    }

    private void handleResponse(Response response) {
        TwsVipcPacket packet = response.getParcelData(TwsVipcPacket.class);
        if (packet == null) {
            TwsLog.error("UpgradeRepository", "handleResponse null packet");
            return;
        }
        String deviceItem = packet.getDevice();
        String command = packet.getCommand();
        TwsLog.debug("UpgradeRepository","[handleResponse] packet param:"+packet.getParam());

        // Only these two commands are handled; any other command falls through and is ignored.
        switch (command) {
            case "ota_state_changed":
                //ota state changed
                OtaState otaState;
                // A parse failure here is swallowed without logging, and a null parse result is
                // skipped.
                try {
                    otaState = new Gson().fromJson(packet.getParam(), OtaState.class);
                    if (otaState != null) {
                        applyOtaStateChanged(otaState);
                    }
                } catch (Exception e) {
                }
                break;
            case "earbud_status_changed":
                //earbud status changed
                EarbudStatusChangedNotification earbudStatusChangedNotification = new Gson().fromJson(
                    packet.getParam(), EarbudStatusChangedNotification.class);
                // The status is applied only when both the notification and its inner status are
                // non-null.
                if (earbudStatusChangedNotification != null) {
                    if (earbudStatusChangedNotification.getStatus() != null) {
                        applyEarbudStatus(earbudStatusChangedNotification.getStatus());
                    }
                }

                break;
        }
    }

    /**
     * Stage and option are forwarded every time and state only when present. In the DOWNLOAD or
     * INSTALL stage the update info also goes through, then version and zip length when their
     * holders are non-null. In the CHECK stage a state of 0 asks the view model to check.
     */
    private void applyOtaState(OtaState otaState) {
        callback.setStage(otaState.getStage());
        callback.setNewVersion(otaState.getOption());
        if (otaState.getState() != null) {
            callback.setState(otaState.getState());//check status
        }

        if (TextUtils.equals(OtaStage.DOWNLOAD.value(), otaState.getStage()) || TextUtils.equals(
            OtaStage.INSTALL.value(), otaState.getStage())) {
            UpdateInfo updateInfo = otaState.getUpdateInfo();
            if (updateInfo != null) {
                callback.setUpdateInfo(updateInfo);
                if (updateInfo.getData() != null) {
                    callback.setSerialNumber(updateInfo.getData().getVersion());
                    if (updateInfo.getData().getZip() != null) {
                        callback.setFirmwareVersion(updateInfo.getData().getZip().getLen());
                    }
                }
            }
        } else if (TextUtils.equals(otaState.getStage(), OtaStage.CHECK.value())) {
            //check
            if (otaState.getState().intValue() == 0) {
                callback.requestCheck();

            }
        }
    }

    /**
     * Same as applyOtaState, but it also forwards a non-null event that differs from NOT_EVENT
     * (as install progress, which the screen watches), and it never triggers requestCheck.
     */
    private void applyOtaStateChanged(OtaState otaState) {
        callback.setStage(otaState.getStage());
        callback.setNewVersion(otaState.getOption());
        if (otaState.getEvent() != null && !(otaState.getEvent() == OtaEvent.NOT_EVENT.value())) {
            callback.setInstallProgress(otaState.getEvent());
        }
        if (otaState.getState() != null) {
            callback.setState(otaState.getState());//check status
        }

        if (TextUtils.equals(OtaStage.DOWNLOAD.value(), otaState.getStage()) || TextUtils.equals(
            OtaStage.INSTALL.value(), otaState.getStage())) {
            UpdateInfo updateInfo = otaState.getUpdateInfo();
            if (updateInfo != null) {
                callback.setUpdateInfo(updateInfo);
                if (updateInfo.getData() != null) {
                    callback.setSerialNumber(updateInfo.getData().getVersion());
                    if (updateInfo.getData().getZip() != null) {
                        callback.setFirmwareVersion(updateInfo.getData().getZip().getLen());
                    }
                }
            }
        }
    }

    /**
     * Copies status fields to the setters one to one, as paired below; attr goes to both
     * setSecondaryAttr and setAttr.
     */
    private void applyEarbudStatus(EarbudStatus earbudStatus) {

        callback.setBusy(earbudStatus.getInfoFromEarBud());
        callback.setDownloadProgress(earbudStatus.getLeftBattery());
        callback.setPercent(earbudStatus.getRightBattery());
        callback.setErrorCode(earbudStatus.getBoxBattery());

        callback.setEvent(earbudStatus.getLeftSw());
        callback.setRetryCount(earbudStatus.getRightSw());

        // The version string comes from the lower of the two earbud sw values: left 12 and right 9
        // give getVersionString(9).
        String version = VersionUtils.getVersionString(Math.min(earbudStatus.getLeftSw(), earbudStatus.getRightSw()));
        callback.setDeviceName(version);

        callback.setStepIndex(earbudStatus.getBoxsw());
        callback.setSecondaryAttr(earbudStatus.getAttr());
        callback.setAttr(earbudStatus.getAttr());
        //mode
        callback.setMode(earbudStatus.getEarState());
    }

    /**
     * Sends the earbud status request first, then the OTA state request, both addressed by the
     * device's address, so device must be non-null. The reply goes through applyOtaStateChanged
     * and so never triggers requestCheck.
     */
    public void fetchOtaState(BluetoothDevice device) {
        fetchEarbudStatus(device);

        RequestSender.sendRequest(
            RequestSender.buildOtaRequest("get_state", device.getAddress(), ""),
            new ResponseCallback() {
                @Override
                public void onResponse(String bodyAsString) {
                    TwsLog.debug("UpgradeRepository", "GET_OTA_STATE=>onResponse:" + bodyAsString);
                    OtaState otaState = null;
                    // Parse or apply errors, including a null parse result reaching
                    // applyOtaStateChanged, are caught and logged with the body.
                    try {
                        otaState = new Gson().fromJson(bodyAsString, OtaState.class);
                        applyOtaStateChanged(otaState);
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("UpgradeRepository", "syncData-onResponse: format json error" + bodyAsString, e);

                    }

                }
            }
        );
    }

    /**
     * Uses the information request builder instead of the OTA one; device must be non-null for
     * getAddress.
     */
    public void fetchEarbudStatus(BluetoothDevice device) {

        RequestSender.sendRequest(
            RequestSender.buildInformationRequest("get_earbud_status", device.getAddress(), ""),
            new ResponseCallback() {
                @Override
                public void onResponse(String bodyAsString) {
                    TwsLog.debug("UpgradeRepository", "GET_EARBUD_STATUS=>onResponse:" + bodyAsString);

                    // As with the state fetch, a parse failure is caught and logged; a null result is ignored.
                    try {
                        EarbudStatus earbudStatus = new Gson().fromJson(bodyAsString, EarbudStatus.class);
                        if (earbudStatus != null) {
                            applyEarbudStatus(earbudStatus);
                        }
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("UpgradeRepository", "fetchEarbudStatus-onResponse: format json error" + bodyAsString, e);
                    }
                }
            }
        );
    }

}

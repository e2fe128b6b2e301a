/*
 * Chooses between two BLE scanning back ends that report to one CaltaVoEventListener. It uses an
 * AieBleScanManager when the AIE scan-service switch is on and the device supports it, and a
 * TwsSelfBleScanManager otherwise. The constructor registers a TwsCallback switch listener,
 * creates the chosen manager, and then starts or stops scanning depending on Bluetooth and screen
 * state. Each startScanning makes the choice again and lazily creates the matching manager.
 * stopScanning stops whichever managers exist, so a switch change is handled by stopping both and
 * starting again.
 */
package com.android.vivo.tws.caltavo.manager;

import android.content.Context;

import app.util2.TwsLog;
import com.vivo.aiengine.find.device.sdk.ISwitchListener;
import com.vivo.aiengine.find.device.sdk.SdkInfo;
import app.presenter.CaltaVoEventListener;
import caltavo.animation.TwsCaltaVoUtils;
import scanswitch.TwsCallback;

public class TwsBleScanManager {
    private static final String TAG = "TwsBleScanManager";
    private TwsSelfBleScanManager twsScanManager;
    private AieBleScanManager aieScanManager;

    private Context context;

    private CaltaVoEventListener listener;
    private TwsCallback switchMonitor;

    /**
     * AIE 扫描服务开关，由 SDK 回调更新，默认关
     */
    private boolean aieScanServiceEnabled = false;

    public TwsBleScanManager(Context context, CaltaVoEventListener iBleScanListener) {
        TwsLog.info(TAG, "TwsBleScanManager Constructer");
        initBleScanManager(context, iBleScanListener);
    }

    private void initBleScanManager(Context context, CaltaVoEventListener iBleScanListener) {
        if (context == null) {
            TwsLog.error(TAG, "initBleScanManager context is null");
            return;
        }
        // Stored only after the null check; with a null context both managers stay null and later
        // start and stop calls do nothing.
        this.context = context;
        this.listener = iBleScanListener;
        switchMonitor = new TwsCallback(new ISwitchListener() {
            @Override
            public void onSwitchChange(boolean isScanServiceEnable) {
                TwsLog.debug(TAG, "isScanServiceEnable notify = " + isScanServiceEnable);
                if (isScanServiceEnable) {
                    TwsLog.debug(TAG, "TWS不需要自扫描");
                } else {
                    TwsLog.debug(TAG, "TWS需要自扫描");
                }
                // The flag is updated before the restart so that startScanning picks the back end
                // matching the new switch value; the manager used before is stopped but kept for
                // later reuse.
                aieScanServiceEnabled = isScanServiceEnable;
                TwsLog.info(TAG, "onSwitchChange, mAieScanServiceEnable = " + aieScanServiceEnabled);
                stopScanning();
                startScanning();
            }
        }, this.context);
        boolean ableAIEBleScan = ableAieBleScan(context);
        TwsLog.info(TAG, "initBleScanManager, mAieScanServiceEnable = " + aieScanServiceEnabled + ", ableAIEBleScan = " + ableAIEBleScan);
        // Unless the switch callback has already fired, the flag is still false here, so the
        // self-scan manager is the one created.
        if( aieScanServiceEnabled && ableAIEBleScan){
            initAieBleScan(context, iBleScanListener);
        } else {
            initTwsSelfBleScan(context, iBleScanListener);
        }

        // 蓝牙开启且屏幕可交互时开始扫描
        if(TwsCaltaVoUtils.isBluetoothEnabled() && TwsCaltaVoUtils.isScreenInteractive(this.context)){
            TwsLog.error(TAG, "initBleScanManager startScaning");
            startScanning();
        } else {
            TwsLog.error(TAG, "initBleScanManager stopScanning");
            stopScanning();
        }

    }

    private boolean ableAieBleScan(Context context) {
        if (context == null) {
            TwsLog.error(TAG, "ableAIEBleScan return false");
            return false;
        }
        int scanServiceVersion = SdkInfo.getScanServiceVersion(context.getApplicationContext());
        boolean metaDataFromAppIOTIsAIE = TwsCaltaVoUtils.isAiEngineSupported(context);
        TwsLog.info(TAG, "ableAIEBleScan, scanServiceVersion = " + scanServiceVersion + ", metaDataFromAppIOTIsAIE = " + metaDataFromAppIOTIsAIE + ", mAieScanServiceEnable = " + aieScanServiceEnabled);
        // Needs a scan-service version above 1 and AI engine support; with version 1 or lower,
        // self scanning is used even when the switch is on.
        return scanServiceVersion > 1 && metaDataFromAppIOTIsAIE;
    }

    private void initAieBleScan(Context context, CaltaVoEventListener iBleScanListener) {
        if (context == null || iBleScanListener == null) {
            TwsLog.info(TAG, "initAIEBleScan, para is null, return");
            return;
        }
        if( aieScanManager == null){
            aieScanManager = new AieBleScanManager(context, iBleScanListener);
        }
    }

    private void initTwsSelfBleScan(Context context, CaltaVoEventListener iBleScanListener) {
        if (context == null || iBleScanListener == null) {
            TwsLog.info(TAG, "initTwsSelfBleScan, para is null, return");
            return;
        }
        if( twsScanManager == null){
            twsScanManager = new TwsSelfBleScanManager(context, iBleScanListener);
        }
    }

    /**
     * Stops and drops both managers and the switch monitor reference; context and listener are
     * kept, so a later startScanning would build a fresh manager.
     */
    public void release() {
        if (twsScanManager != null) {
            twsScanManager.stopBleScanning();
            twsScanManager = null;
        }
        if (aieScanManager != null) {
            aieScanManager.stopScan();
            aieScanManager.release();
            aieScanManager = null;
        }
        if(switchMonitor != null){
            switchMonitor = null;
        }
    }

    public void startScanning() {
        boolean ableAIEBleScan = ableAieBleScan(this.context);
        TwsLog.info(TAG, "startScaning, mAieScanServiceEnable = " + aieScanServiceEnabled + ", ableAIEBleScan = " + ableAIEBleScan);
        if( aieScanServiceEnabled && ableAIEBleScan){
            initAieBleScan(context, listener);
            if(aieScanManager != null){
                aieScanManager.startScan();
            }
        } else {
            initTwsSelfBleScan(context, listener);
            if(twsScanManager != null){
                twsScanManager.startBleScanning();
            }
        }

    }

    /**
     * Stops both managers rather than only the active one, because after a switch change both may
     * exist.
     */
    public void stopScanning() {
        if(twsScanManager != null){
            twsScanManager.stopBleScanning();
        }
        if(aieScanManager != null){
            aieScanManager.stopScan();
        }
    }
}

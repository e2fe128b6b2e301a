/*
 * Keeps one GAIA link to one TWS earbud and tracks its state. connect records the device and
 * starts a ConnectRequest whose callbacks, together with session events seen by the connection
 * listener, move the shared AtomicConnectionState between CONNECTING, CONNECTED and DISCONNECTED
 * and report each change to the EarbudStatusManager. The upgrade and handover listeners set flags
 * that keep a link drop from counting as a real disconnect during an upgrade or static handover.
 * Delayed work goes through the shared scheduler Handler, and event listeners are registered only
 * once start runs.
 */
package connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.bluetooth.reconnect.ReconnectionDelegate;
import app.dispatch.ThreadMode;
import app.earbud.EarbudAttrStore;
import app.earbud.EarbudStatusManager;
import app.init.Starter;
import app.protocol.HandoverInfo;
import app.protocol.HandoverType;
import app.util2.TwsLog;
import app.util3.VivoUtils;
import app.util3.VivoBluetoothUtils;

import audio.spatial.A2dpStateHandler;

import bluetooth.BluetoothProfileManager;
import bluetooth.ProfileListener;
import bluetooth.ProfileReceiver;

import earphone.Logger;

import gaia.GaiaContext;

import handover.HandoverManager;

import listener.ConnectionListener;
import listener.HandoverListener;
import listener.UpgradeListener;

import policy.ReconnectionPolicy;

import request.RequestCallback;

import requests.ConnectRequest;
import requests.DisconnectRequest;

import android.os.Handler;

import state.ConnectionState;
import state.ConnectionState2;

import app.listeners.SessionConfig;

import upgrade.UpgradeProgress;
import upgrade.UpgradeResult;
import upgrade.UpgradeStart;

import common.Pair2;

public class EarbudConnectionManager implements EarbudConnection {
  /**
   * Assigned once; the atomic holders inside give the state and each flag their own thread-safe
   * reads and writes.
   */
  private volatile AtomicConnectionState connectionState = new AtomicConnectionState();
  /**
   * Set by connect before its request starts and never cleared by this class; every incoming event
   * and every disconnect call is matched against its address.
   */
  private volatile BluetoothDevice connectedDevice;
  private Context context;
  private HandoverManager handoverManager;
  private SessionConfig subscriptionManager;
  private Starter requestSender;
  private Handler scheduler;
  private final ConnectionListener connectionListener;
  private final UpgradeListener upgradeSubscriber;
  private final HandoverListener handoverSubscriber;
  private ReconnectionDelegate gaiaManager;
  private EarbudStatusManager profileManager;
  private BluetoothProfileManager deviceFilter;
  /**
   * Kept as one instance so removeCallbacks can cancel a pending handover timeout before a new one
   * is posted.
   */
  private final Runnable handoverRunnable;
  private ProfileReceiver profileRegistry;
  private ProfileListener profileStateHandler;
  private A2dpStateHandler handoverHandler;
  /**
   * True while the phone reports a ringing or off-hook call, false once it reports idle.
   */
  private boolean inCall;
  private TelephonyManager telephonyManager;
  private final PhoneStateListener phoneStateListener;

  public EarbudConnectionManager(Context context) {
    this.handoverRunnable = () -> onHandoverTimeout();
    this.connectionListener = new ConnectionListener() {
      @Override
      public void onConnectionState(ConnectionHandle handle, ConnectionState connectionStatus) {
        // A null handle falls back to an empty address so the address comparison below runs
        // without a null check.
        String address;
        if (handle != null) {
          address = handle.getAddress();
        } else {
          address = "";
        }
        // Events for any device other than the one connected through this class are dropped here
        // without a log.
        if (connectedDevice != null && connectedDevice.getAddress().equals(address)) {
          // Any status besides ALREADY_CONNECTED or IN_PROGRESS is treated as a lost link; those
          // two only reach the log below and leave the state unchanged.
          if (connectionStatus != ConnectionState.ALREADY_CONNECTED && connectionStatus != ConnectionState.IN_PROGRESS) {
            // While the handover or upgrade flag is set, the drop is not passed to the status
            // manager as a real disconnect, but the state still becomes DISCONNECTED.
            if (!connectionState.isHandover() && !connectionState.isUpgrading()) {
              profileManager.handleReallyDisconnect(address);
            }
            setConnectionState(ConnectionState2.DISCONNECTED);
            return;
          }
          Logger.info(true, "EarbudConnectionManager", "[RequestListener->onError] unexpected connection status received: " + connectionStatus);
        }
      }

      @Override
      public void onConnectionInfo(ConnectionHandle handle, ConnectionState2 state) {
        String address;
        if (handle != null) {
          address = handle.getAddress();
        } else {
          address = "";
        }
        if (connectedDevice != null && connectedDevice.getAddress().equals(address)) {
          // Reaching CONNECTED initialises the earbud status and ends any pending handover at
          // once, cancelling its timeout and clearing the flag.
          if (state == ConnectionState2.CONNECTED) {
            profileManager.initStatusByConnected(address);
            cancelHandover();
          }
          // Same rule as in onConnectionState: a DISCONNECTED report during a handover or upgrade
          // skips the real-disconnect handling.
          if (state == ConnectionState2.DISCONNECTED && !connectionState.isHandover() && !connectionState.isUpgrading()) {
            profileManager.handleReallyDisconnect(address);
          }
          setConnectionState(state);
          return;
        }
        Logger.debugWithMessageAndPairs(true, "EarbudConnectionManager", "onConnectionStateChanged", "no device to monitor",
            new Pair2<>("mConnectedDevice=", connectedDevice), new Pair2<>("link", handle));
      }
    };
    this.upgradeSubscriber = new UpgradeListener() {
      @Override
      public void onUpgradeResult(UpgradeResult result, int flag) {
        Logger.debugWithPairs(true, "EarbudConnectionManager", "UpgradeSubscriber->onError", new Pair2<>("state", connectionState));
        if (connectionState.isUpgrading()) {
          connectionState.setUpgrading(false);
        }
      }

      @Override
      public ThreadMode getThreadMode() {
        return ThreadMode.BACKGROUND;
      }

      @Override
      public void onUpgradeProgress(UpgradeProgress progress) {
        Logger.debugWithPairs(true, "EarbudConnectionManager", "UpgradeSubscriber->onProgress",
            new Pair2<>("state", connectionState), new Pair2<>("progress is end", progress.getState().isEnd()));
        // Worked cases: a non-end progress event while not upgrading sets the flag, an end event
        // clears it, and a non-end event while already upgrading changes nothing.
        if (!connectionState.isUpgrading() && !progress.getState().isEnd()) {
          connectionState.setUpgrading(true);
        } else if (progress.getState().isEnd()) {
          connectionState.setUpgrading(false);
        }
      }

      @Override
      public void onUpgradeStart(UpgradeStart start) {
      }
    };
    this.handoverSubscriber = new HandoverListener() {
      @Override
      public ThreadMode getThreadMode() {
        return ThreadMode.BACKGROUND;
      }

      @Override
      public void onHandover(HandoverInfo info) {
        Logger.debugWithPairs(true, "EarbudConnectionManager", "HandoverSubscriber->onStart", new Pair2<>("state", connectionState),
            new Pair2<>("info", info));
        // Only STATIC handovers arm the timeout; null info or any other type is ignored.
        if (info != null && info.getType() == HandoverType.STATIC) {
          // Removing the earlier timeout first means a second handover restarts the full delay
          // instead of being cut short by the first one's timer.
          scheduler.removeCallbacks(handoverRunnable);
          connectionState.setHandover(true);
          // the handover duration is given in seconds
          long delay = info.getDelayInSeconds() * 1000L;
          // For example a delay of 2 seconds posts the timeout after 2000 ms, and when it fires it
          // clears the handover flag.
          scheduler.postDelayed(handoverRunnable, delay);
        }
      }
    };

    this.inCall = false;
    this.phoneStateListener = new PhoneStateListener() {
      @Override
      public void onCallStateChanged(int state, String phoneNumber) {
        Logger.info(true, "EarbudConnectionManager", "onCallStateChanged state: " + state);
        // Values follow TelephonyManager's call states: 0 (idle) clears the flag, and a value
        // other than 0, 1 or 2 leaves it unchanged.
        if (state != 0) {
          // 1 = ringing, 2 = off hook
          if (state == 1 || state == 2) {
            inCall = true;
          }
        } else {
          inCall = false;
        }
      }
    };

    this.context = context;
    this.requestSender = GaiaContext.getStarter();
    this.subscriptionManager = GaiaContext.getSessionConfig();
    this.handoverManager = new HandoverManager();
    // The handover manager is registered as a state listener here in the constructor, not in
    // start.
    this.subscriptionManager.addStateListener(this.handoverManager);
    this.profileManager = new EarbudStatusManager(context);
    this.deviceFilter = new BluetoothProfileManager(context);
    this.profileRegistry = new ProfileReceiver(context);
    // ProfileStateChangeHandler queries this manager's state and calls its connect and disconnect
    // when profiles change.
    this.profileStateHandler = new ProfileStateChangeHandler(this);
    this.handoverHandler = new A2dpStateHandler(this);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    this.scheduler = GaiaContext.getScheduler();
    ReconnectionPolicy reconnectionPolicy = GaiaContext.getReconnectionPolicy();
    this.gaiaManager = new ReconnectionDelegate(this, this.scheduler, this.subscriptionManager, reconnectionPolicy, adapter);
    this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  /**
   * Called when the link reaches CONNECTED, so a finished handover does not wait for its timeout.
   */
  private void cancelHandover() {
    this.scheduler.removeCallbacks(this.handoverRunnable);
    this.connectionState.setHandover(false);
  }

  /**
   * Announces a static handover of 2 seconds and mirrors it locally: the flag is set and the
   * timeout posted after the matching 2000 ms.
   */
  private void startHandover() {
    this.handoverManager.send(new HandoverInfo(HandoverType.STATIC, 2));
    this.connectionState.setHandover(true);
    this.scheduler.postDelayed(this.handoverRunnable, 2000);
  }

  private void registerPhoneStateListener() {
    if (telephonyManager != null && phoneStateListener != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
  }

  private void unregisterPhoneStateListener() {
    if (telephonyManager != null && phoneStateListener != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
  }

  private void scheduleInitialConnect() {
    // Bonded devices are scanned 3 s after start, which gives profile connections time to come up
    // first.
    this.scheduler.postDelayed(() -> connectBondedDevices(), 3000);
  }

  /**
   * Runs once, 3 s after start, and only if the state is DISCONNECTED then; each bonded TWS earbud
   * with headset or A2DP connected gets a connect call, and since each call replaces
   * connectedDevice, the last match in iteration order ends up monitored.
   */
  private void connectBondedDevices() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null && getState() == ConnectionState2.DISCONNECTED) {
      for (BluetoothDevice device : adapter.getBondedDevices()) {
        if (VivoBluetoothUtils.isTwsEarphone(device) && (deviceFilter.isHeadsetConnected(device) || deviceFilter.isA2dpConnected(device))) {
          TwsLog.debug("EarbudConnectionManager", "initGaiaConnect " + device);
          connect(device.getAddress());
        }
      }
    }
  }

  /**
   * Only clears the handover flag; the connection state and the link itself are left as they are.
   */
  private void onHandoverTimeout() {
    Logger.debugWithPairs(true, "EarbudConnectionManager",
        "HandoverRunnable->run",
        new Pair2<>("state", this.connectionState));
    this.connectionState.setHandover(false);
  }

  private void reconnectToAnotherRfcomm(BluetoothDevice device) {
    TwsLog.debug("EarbudConnectionManager", "reconnectToAnotherRfcommIfNeed " + device);
    connect(device.getAddress());
  }

  /**
   * start and stop are mirror images: start subscribes to GAIA events, registers the profile
   * receivers and the phone listener and schedules the first connect, while stop undoes it.
   */
  public void start() {
    // Event listeners go in before the reconnection delegate starts, and the delayed bonded scan
    // is queued last, after every receiver is registered.
    this.subscriptionManager.addEventListener(connectionListener);
    this.subscriptionManager.addEventListener(upgradeSubscriber);
    this.subscriptionManager.addEventListener(handoverSubscriber);
    this.gaiaManager.start();

    this.deviceFilter.init();
    this.profileRegistry.register();
    this.profileRegistry.addListener(profileStateHandler);
    this.profileRegistry.addListener(handoverHandler);
    this.profileManager.registerListeners();
    registerPhoneStateListener();
    scheduleInitialConnect();
  }

  /**
   * Does nothing when the state is unchanged, so the status manager hears only real transitions;
   * for example two DISCONNECTED reports in a row notify it once.
   */
  void setConnectionState(ConnectionState2 state) {
    if (this.connectionState.getState() != state) {
      Logger.debugWithPairs(true, "EarbudConnectionManager",
          "setConnectionState",
          new Pair2<>("previous", this.connectionState),
          new Pair2<>("new", state));
      this.connectionState.setState(state);
      this.profileManager.notifyConnectionStateChanged(state, this.connectedDevice);
    }
  }

  @Override
  public ConnectionState2 getConnectionState(String address) {
    // TextUtils.equals accepts a null address; any address other than the monitored device's reads
    // as DISCONNECTED.
    if (this.connectedDevice != null && TextUtils.equals(this.connectedDevice.getAddress(), address)) {
      return this.connectionState.getState();
    } else {
      return ConnectionState2.DISCONNECTED;
    }
  }

  @Override
  public boolean reconnectRfcomm(BluetoothDevice device) {
    // The switch runs in three steps: disconnect the current earbud, mark a 2 s handover so the
    // drop is not reported as a real disconnect, then connect the new device 2000 ms later.
    if (device != null) {
      Logger.info(true, "EarbudConnectionManager", "reconnectToRightRfcommIfNeed " + VivoUtils.maskAddress(device.getAddress()));
      if (this.connectedDevice != null) {
        disconnect(this.connectedDevice.getAddress());
      }
      startHandover();
      this.scheduler.postDelayed(() -> reconnectToAnotherRfcomm(device), 2000);
      // True only means the switch was scheduled; whether the later connect succeeds is not
      // reported here.
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean connect(String address) {
    BluetoothDevice device = null;
    // A null adapter leaves device null so connect returns false; getRemoteDevice itself throws
    // IllegalArgumentException for a malformed address.
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null) {
      device = adapter.getRemoteDevice(address);
    }
    TwsLog.debug("EarbudConnectionManager", "connect " + device);
    if (device == null) {
      Logger.debugWithPairs(true, "EarbudConnectionManager",
          "connect failed, mConnectedDevice is null for ",
          new Pair2<>("address", VivoUtils.maskAddress(address)),
          new Pair2<>("bluetoothAdapter", adapter));
      return false;
    } else if (!VivoBluetoothUtils.isTwsEarphone(device)) {
      TwsLog.info("EarbudConnectionManager", "not Acme earphone:" + device.getName());
      return false;
    } else {
      // Recorded before the request starts so that listener events for this address are matched;
      // it stays set even if the request later fails.
      this.connectedDevice = device;
      this.requestSender.start(this.context.getApplicationContext(),
          new ConnectRequest(address,
              new RequestCallback<Void, Void, ConnectionState>() {
                public void onComplete(Void r) {
                  Logger.debug(true, "EarbudConnectionManager", "RequestListener->onComplete", "complete");
                  setConnectionState(ConnectionState2.CONNECTED);
                }

                public void onError(ConnectionState connectionStatus) {
                  Logger.debug(true, "EarbudConnectionManager", "RequestListener->onError", "error");
                  // ALREADY_CONNECTED and IN_PROGRESS are only logged and keep the current state;
                  // any other error status sets DISCONNECTED.
                  if (connectionStatus == ConnectionState.ALREADY_CONNECTED || connectionStatus == ConnectionState.IN_PROGRESS) {
                    Logger.info(true, "EarbudConnectionManager", "[RequestListener->onError] unexpected connection status received: " + connectionStatus);
                  } else {
                    setConnectionState(ConnectionState2.DISCONNECTED);
                  }
                }

                public void onProgress(Void r) {
                  Logger.debug(true, "EarbudConnectionManager", "RequestListener->onProgress", "starts");
                  setConnectionState(ConnectionState2.CONNECTING);
                }
              }));
      // True means the request was handed to the sender, not that the link is up; state changes
      // arrive later through the callbacks.
      return true;
    }
  }

  @Override
  public boolean disconnect(String address) {
    // The request carries no address, so it is sent only when the given address is the monitored
    // device; the resulting state change comes later through the connection listener.
    if (this.connectedDevice != null && this.connectedDevice.getAddress().equals(address)) {
      this.requestSender.start(this.context.getApplicationContext(), new DisconnectRequest());
      return true;
    } else {
      Logger.debug(true, "EarbudConnectionManager", "disconnect", "no device to monitor, mConnectedDevice=" + this.connectedDevice);
      return false;
    }
  }

  public BluetoothProfileManager getDeviceFilter() {
    return deviceFilter;
  }

  public EarbudStatusManager getProfileManager() {
    return profileManager;
  }

  public BluetoothDevice getConnectedDevice() {
    return connectedDevice;
  }

  public BluetoothDevice getCurrentDevice() {
    return connectedDevice;
  }

  /**
   * The profile states of the earbuds (headset audio, A2DP).
   */
  public BluetoothProfileManager getHeadsetProfile() {
    return deviceFilter;
  }

  /**
   * Moves the GAIA link to the other earbud of the pair.
   */
  public boolean switchDevice(BluetoothDevice device) {
    return reconnectRfcomm(device);
  }

  public ConnectionState2 getState() {
    return connectionState.getState();
  }

  public void stop() {
    this.subscriptionManager.removeEventListener(connectionListener);
    this.subscriptionManager.removeEventListener(upgradeSubscriber);
    this.subscriptionManager.removeEventListener(handoverSubscriber);
    // The handover manager is unregistered here, and nothing shown registers it again on a later
    // start.
    this.subscriptionManager.removeStateListener(handoverManager);

    this.deviceFilter.release();
    this.profileRegistry.unregister();
    this.profileRegistry.removeListener(profileStateHandler);
    this.profileRegistry.removeListener(handoverHandler);
    this.profileManager.unregisterListeners();
    unregisterPhoneStateListener();
  }

  public boolean isInCall() {
    return inCall;
  }

  /**
   * Counts the link as present when the monitored earbud or its stored peer has a headset or A2DP
   * connection; if the stored peer address fails checkBluetoothAddress only the monitored earbud
   * is checked, and with no adapter or monitored device the result is false.
   */
  public boolean isDeviceConnected() {
    BluetoothDevice peer = null;
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null && connectedDevice != null) {
      String peerAddress = EarbudAttrStore.getPeerMac(context, connectedDevice.getAddress());
      if (BluetoothAdapter.checkBluetoothAddress(peerAddress)) {
        peer = adapter.getRemoteDevice(peerAddress);
        return this.deviceFilter.isHeadsetConnected(connectedDevice) || this.deviceFilter.isA2dpConnected(connectedDevice)
            || this.deviceFilter.isHeadsetConnected(peer) || this.deviceFilter.isA2dpConnected(peer);
      }
      return this.deviceFilter.isHeadsetConnected(connectedDevice) || this.deviceFilter.isA2dpConnected(connectedDevice);
    }
    return false;
  }

  /**
   * Package-private so ProfileStateChangeHandler can hold back connects and disconnects during an
   * upgrade.
   */
  boolean isUpgrading() {
    return this.connectionState.isUpgrading();
  }
}

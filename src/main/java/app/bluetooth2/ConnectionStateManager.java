/*
 * Reports how a Bluetooth device is attached over the A2DP and headset (HFP) profiles, folding
 * connection and active-device status into one ConnectionState. initProfiles asks the default
 * adapter for profile proxies. The framework answers through ProfileServiceListener, which stores
 * each proxy in the shared fields, notifies registered ConnectionListeners, and clears the field
 * again when the service goes away. getConnectionState and the active-device checks read those
 * fields. Until a proxy is bound, every query for that profile answers false, and the combined
 * state falls to DISCONNECTED.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.BaseApp;
import app.util2.TwsLog;

/**
 * TWS 耳机连接状态
 */
public final class ConnectionStateManager {

  /**
   * Created eagerly; the private constructor leaves getInstance as the only way to reach it, so
   * proxies and listeners are shared app-wide.
   */
  private static final ConnectionStateManager instance
      = new ConnectionStateManager();
  /**
   * Iteration works over a snapshot, so a listener added or removed during a callback does not
   * disturb the loop.
   */
  private final List<ConnectionListener> listeners = new CopyOnWriteArrayList();
  /**
   * Both proxies stay null until onServiceConnected delivers them, and become null again on
   * onServiceDisconnected; every reader checks for null first.
   */
  private BluetoothHeadset headsetProfile;
  private BluetoothA2dp a2dpProfile;
  private final ProfileServiceListener profileListener = new ProfileServiceListener();

  public static ConnectionStateManager getInstance() {
    return instance;
  }

  private ConnectionStateManager() {

  }

  /**
   * A2DP协议是否连接
   */
  private boolean isA2dpConnected(BluetoothDevice device) {
    return a2dpProfile != null && a2dpProfile.getConnectionState(device)
        == BluetoothProfile.STATE_CONNECTED;
  }

  /**
   * 检查耳机连接
   */
  private boolean isHeadsetConnected(BluetoothDevice device) {
    return headsetProfile != null && headsetProfile.getConnectionState(device)
        == BluetoothProfile.STATE_CONNECTED;
  }

  /**
   * 处于连接中的状态
   */
  public enum ConnectionState {
    DISCONNECTED, // 断开
    CONNECTED, // 连接
    A2DP_CONNECTED, // A2DP连接
    HFP_CONNECTED, // HFP连接
    A2DP_AND_HFP_CONNECTED, // A2DP HFD 连接
    HID_CONNECTED // HID连接
  }


  /**
   * Active status takes precedence. A2DP connected and active, plus headset connected but not
   * active, gives A2DP_CONNECTED. Only the headset connected and active gives HFP_CONNECTED.
   * Connected on either profile but active on neither gives CONNECTED.
   */
  public ConnectionState getConnectionState(BluetoothDevice device) {

    if (isA2dpConnected(device)
        && isA2dpActiveDevice(device)) {
      if (isHeadsetConnected(device)
          && isHeadsetActiveDevice(device)) {
        return ConnectionState.A2DP_AND_HFP_CONNECTED;
      } else {
        return ConnectionState.A2DP_CONNECTED;
      }

    } else if (isHeadsetConnected(device)
        && isHeadsetActiveDevice(device)) {
      return ConnectionState.HFP_CONNECTED;
    } else if ((isA2dpConnected(device) || isHeadsetConnected(device))
        && (!isA2dpActiveDevice(device) && !isHeadsetActiveDevice(device))) {
      return ConnectionState.CONNECTED;
    } else {
      return ConnectionState.DISCONNECTED;
    }

  }

  /**
   * void interface callbacks for Bluetooth profile connection state changes.
   */
  public interface ConnectionListener {

    void onHeadsetConnected();

    void onA2dpConnected();
  }


  /**
   * BluetoothProfile.ServiceListener接口回调
   */
  class ProfileServiceListener implements BluetoothProfile.ServiceListener {

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {

      TwsLog.info(TAG, "onServiceConnected profile: %d" + profile);

      switch (profile) {

        case BluetoothProfile.HEADSET:
          // The cast relies on the framework handing the HEADSET case a headset proxy; the field
          // is set before listeners run, so they can query state at once.
          headsetProfile = (BluetoothHeadset) proxy;

          if (!listeners.isEmpty()) {
            for (ConnectionListener listener : listeners) {
              if (listener != null) {
                listener.onHeadsetConnected();
              }
            }
          }

          break;

        case BluetoothProfile.A2DP:

          a2dpProfile = (BluetoothA2dp) proxy;

          if (!listeners.isEmpty()) {
            for (ConnectionListener listener : listeners) {
              if (listener != null) {
                listener.onA2dpConnected();
              }
            }
          }

          break;
        default:
          break;
      }
    }


    @Override
    public void onServiceDisconnected(int profile) {
      TwsLog.info(TAG, "onServiceDisconnected profile: %d" + profile);
      // Nulling the field makes queries for this profile report false, and lets a later
      // initProfiles request the proxy again.
      if (profile == BluetoothProfile.HEADSET) {
        headsetProfile = null;
      } else if (profile == BluetoothProfile.A2DP) {
        a2dpProfile = null;
      }
    }
  }

  /**
   * 初始化协议
   */
  public void initProfiles() {
    TwsLog.debug(TAG, "initProfileProxy");
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // getDefaultAdapter returns null on hardware without Bluetooth, and then nothing is requested.
    if (adapter == null) {
      TwsLog.debug(TAG, "initProfileProxy->bluetooth is disable");
      return;
    }

    // Only unbound profiles are requested; the proxy arrives later through profileListener, not
    // from this call.
    if (a2dpProfile == null) {
      adapter.getProfileProxy(BaseApp.getAppContext(), profileListener,
          BluetoothProfile.A2DP
      );
    }

    if (headsetProfile == null) {
      adapter.getProfileProxy(BaseApp.getAppContext(), profileListener,
          BluetoothProfile.HEADSET
      );
    }

  }

  /**
   * 检查当前耳机是不是活跃状态
   */
  public boolean isA2dpActiveDevice(BluetoothDevice device) {

    if (device != null && a2dpProfile != null) {
      try {
        // getActiveDevice is looked up by name at runtime, so any failure to find or invoke it
        // lands in the catch and reads as not active.
        Class<?> a2dpClass = a2dpProfile.getClass();

        //getActiveDevice
        Method method = a2dpClass.getMethod("getActiveDevice");

        BluetoothDevice activeDevice = (BluetoothDevice) method.invoke(a2dpProfile);

        TwsLog.info(TAG,"isA2dpActiveDevice device = "+device +" , activeDevice = "+activeDevice);

        // A null result compares unequal, giving false.
        return  device.equals(activeDevice);
      } catch (Exception e) {
        TwsLog.errorWithThrowable(TAG, "isA2dpActiveDevice: ", e);
        return false;
      }
    }
    TwsLog.info(TAG,"isA2dpActiveDevice null false ");
    return false;
  }

  /**
   * 标签
   */
  private static final String TAG = "ConnectionStateMgr";

  /**
   * 检查当前耳机是不是活跃状态
   */
  public boolean isHeadsetActiveDevice(BluetoothDevice device) {


    // Mirrors isA2dpActiveDevice for the headset proxy; a null device or an unbound proxy gives
    // false without reflection.
    if (device != null && headsetProfile != null) {
      try {
        Class<?> headsetClass = headsetProfile.getClass();

        //getActiveDevice
        Method method = headsetClass.getMethod("getActiveDevice");

        BluetoothDevice activeDevice = (BluetoothDevice) method.invoke(headsetProfile);

        TwsLog.info(TAG,"isHeadsetActiveDevice device = "+device +" , activeDevice = "+activeDevice);
        return  device.equals(activeDevice);
      } catch (Exception e) {
        TwsLog.errorWithThrowable(TAG, "isHeadsetActiveDevice: ", e);
        return false;
      }
    }

    TwsLog.info(TAG,"isHeadsetActiveDevice null false ");

    return false;
  }
}

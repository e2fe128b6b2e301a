/*
 * Turns ACL, headset and A2DP broadcasts for registered TWS earbuds into connect and disconnect
 * calls on the EarbudConnectionManager. A profile coming up may start a connect, but never while
 * an upgrade runs or the link is CONNECTED or CONNECTING. A profile going down disconnects the
 * monitored earbud only once the other profile is down too, no upgrade runs and TwsCallback allows
 * it. ACL connects are only logged, while an ACL drop asks for a disconnect unless an upgrade
 * runs.
 */
package connection;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import app.util2.TwsLog;
import app.util3.VivoBluetoothUtils;

import bluetooth.ProfileListener;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import earphone.Logger;
import earphone.TwsCallback;

import state.ConnectionState2;

import common.Pair2;

public class ProfileStateChangeHandler implements ProfileListener {
  private EarbudConnectionManager connectionManager;

  public ProfileStateChangeHandler(EarbudConnectionManager earbudConnectionManager) {
    this.connectionManager = earbudConnectionManager;
  }

  /**
   * Null when the adapter service has no instance yet; otherwise whatever device its earbud
   * manager reports.
   */
  private BluetoothDevice getPrimaryDevice() {
    VivoAdapterService adapterService = VivoAdapterService.getInstance();
    if (adapterService != null) {
      return adapterService.getEarbudManager().getMacDevice();
    } else {
      return null;
    }
  }

  /**
   * A device counts as registered when the config manager returns a non-empty config for its
   * address and name; a null device or missing service gives false.
   */
  private boolean isRegisteredDevice(BluetoothDevice device) {
    VivoAdapterService adapterService = VivoAdapterService.getInstance();
    if (adapterService != null && device != null) {
      return !TextUtils.isEmpty(adapterService.getTwsConfigManager().getTwsConfigByName(device.getAddress(), device.getName()));
    } else {
      return false;
    }
  }

  @Override
  public void onAclConnected(BluetoothDevice device) {
    if (device != null && VivoBluetoothUtils.isTwsEarphone(device) && isRegisteredDevice(device)) {
      BluetoothDevice primaryDevice = getPrimaryDevice();
      // This check mirrors the profile handlers below, but both outcomes only log: an ACL link on
      // its own never starts a GAIA connect.
      if (primaryDevice == null || !device.equals(primaryDevice) || this.connectionManager.getState() == ConnectionState2.DISCONNECTED) {
        if (this.connectionManager.isUpgrading() || this.connectionManager.getState() == ConnectionState2.CONNECTED
            || this.connectionManager.getState() == ConnectionState2.CONNECTING) {
          Logger.debugWithPairs(true, "ProfileStateChangeHandler", "handleAclConnected", new Pair2<>("isUpgrading", this.connectionManager.isUpgrading()), new Pair2<>("getState", this.connectionManager.getState()));
          return;
        }
        Logger.debug(true, "ProfileStateChangeHandler", "handleAclConnected", "don't connect rfcom " + device + " by acl");
        return;
      }
      Logger.info(true, "ProfileStateChangeHandler", "onReceive: connect to same device ");
    }
  }

  @Override
  public void onAclDisconnected(BluetoothDevice device) {
    if (device != null && VivoBluetoothUtils.isTwsEarphone(device) && isRegisteredDevice(device)) {
      // An upgrade keeps the GAIA link across ACL drops; otherwise disconnect acts only if this is
      // the monitored device.
      if (this.connectionManager.isUpgrading()) {
        Logger.info(true, "ProfileStateChangeHandler", "onReceive: upgrade we don not disconnect GAIA and reconnect it");
      } else {
        Logger.info(true, "ProfileStateChangeHandler", "onReceive: disconnectDevice by finally acl");
        this.connectionManager.disconnect(device.getAddress());
      }
    }
  }

  @Override
  public void onHeadsetStateChanged(BluetoothDevice device, int state) {
    if (device == null || !VivoBluetoothUtils.isTwsEarphone(device) || !isRegisteredDevice(device)) {
      return;
    }
    BluetoothDevice connectedDevice = this.connectionManager.getConnectedDevice();
    BluetoothDevice primaryDevice = getPrimaryDevice();
    // States use BluetoothProfile's values, 2 connected and 0 disconnected; the connecting and
    // disconnecting states are ignored.
    if (state == 2) {
      // Unlike the A2DP handler, the first test here is on the monitored device rather than the
      // primary one; for example with no device ever connected it passes, and connect follows
      // unless an upgrade runs or the state is CONNECTED or CONNECTING.
      if (connectedDevice == null || !device.equals(primaryDevice) || this.connectionManager.getState() == ConnectionState2.DISCONNECTED) {
        if (this.connectionManager.isUpgrading() || this.connectionManager.getState() == ConnectionState2.CONNECTED
            || this.connectionManager.getState() == ConnectionState2.CONNECTING) {
          Logger.debugWithPairs(true, "ProfileStateChangeHandler", "handleHeadsetStateChanged", new Pair2<>("isUpgrading", this.connectionManager.isUpgrading()), new Pair2<>("getState", this.connectionManager.getState()));
          return;
        }
        Logger.info(true, "ProfileStateChangeHandler", "connect rfcom " + device + " by hfp");
        this.connectionManager.connect(device.getAddress());
        return;
      }
      Logger.info(true, "ProfileStateChangeHandler", "onReceive: connect to same device ");
    } else if (state == 0) {
      TwsLog.info("ProfileStateChangeHandler", "device:" + device + ",primary:" + connectedDevice);
      // Only a headset drop on the monitored earbud can end the link.
      if (!device.equals(connectedDevice)) {
        return;
      }
      // The link is kept while A2DP is still up, so dropping only the headset profile leaves GAIA
      // connected.
      if (this.connectionManager.getDeviceFilter().isA2dpDisconnected(connectedDevice)) {
        if (this.connectionManager.isUpgrading()) {
          Logger.info(true, "ProfileStateChangeHandler", "onReceive: upgrade we don not disconnect GAIA and reconnect it");
          return;
        } else if (TwsCallback.allowDisconnectByHfp(device)) {
          Logger.info(true, "ProfileStateChangeHandler", "onReceive: disconnectDevice by finally hfp");
          this.connectionManager.disconnect(device.getAddress());
        }
      }
    }
  }

  @Override
  public void onA2dpStateChanged(BluetoothDevice device, int state) {
    if (device != null && VivoBluetoothUtils.isTwsEarphone(device) && isRegisteredDevice(device)) {
      BluetoothDevice connectedDevice = this.connectionManager.getConnectedDevice();
      BluetoothDevice primaryDevice = getPrimaryDevice();
      if (state == 2) {
        // Connects when no primary is known, the device is not the primary one, or the state is
        // DISCONNECTED, and only if no upgrade runs and the link is neither CONNECTED nor
        // CONNECTING.
        if (primaryDevice == null || !device.equals(primaryDevice) || this.connectionManager.getState() == ConnectionState2.DISCONNECTED) {
          if (this.connectionManager.isUpgrading() || this.connectionManager.getState() == ConnectionState2.CONNECTED
              || this.connectionManager.getState() == ConnectionState2.CONNECTING) {
            Logger.debugWithPairs(true, "ProfileStateChangeHandler", "handleA2dpStateChanged", new Pair2<>("isUpgrading", this.connectionManager.isUpgrading()), new Pair2<>("getState", this.connectionManager.getState()));
            return;
          }
          Logger.info(true, "ProfileStateChangeHandler", "connect rfcom " + device + " by a2dp");
          this.connectionManager.connect(device.getAddress());
          return;
        }
        Logger.info(true, "ProfileStateChangeHandler", "onReceive: connect to same device");
      } else if (state == 0) {
        // Only an A2DP drop on the monitored earbud counts, and the headset profile must also be
        // down before disconnecting.
        if (!device.equals(connectedDevice)) {
          return;
        }
        if (this.connectionManager.getDeviceFilter().isHeadsetDisconnected(device)) {
          if (this.connectionManager.isUpgrading()) {
            Logger.info(true, "ProfileStateChangeHandler", "onReceive: upgrade we don not disconnect GAIA and reconnect it");
          } else if (TwsCallback.allowDisconnectByA2dp(device)) {
            Logger.info(true, "ProfileStateChangeHandler", "onReceive: disconnectDevice by finally a2dp");
            this.connectionManager.disconnect(device.getAddress());
          }
        }
      }
    }
  }

  @Override
  public void onActiveDeviceChanged(BluetoothDevice device) {

  }
}

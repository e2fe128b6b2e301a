/*
 * Tracks screen, charging and battery state and fans changes out to registered StateListener
 * objects. The constructor reads the current screen and charging state directly. It then registers
 * one receiver for power, screen and battery broadcasts on the context from TrackerConfigImpl;
 * unregister removes that same receiver. The public fields hold the latest values. Screen and
 * charging changes reach listeners only when the value actually flips, while every battery
 * broadcast is forwarded.
 */
package com.vivo.vcodeimpl.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStateMonitor {

    public boolean screenOn;
    public boolean charging;
    /**
     * Holds a percentage from 0 to 100. It stays 0 until the first ACTION_BATTERY_CHANGED arrives;
     * since that broadcast is sticky, it is delivered soon after registration.
     */
    public int batteryLevel;

    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch loop iterates over its
     * snapshot.
     */
    private final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                    dispatchChargingState(true);
                } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                    dispatchChargingState(false);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    dispatchScreenState(false);
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    dispatchScreenState(true);
                } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // The raw level is scaled to a percentage with integer division: level 45 with
                    // scale 50 gives 90. A missing scale extra counts as 100.
                    batteryLevel = level * 100 / scale;
                    dispatchBatteryLevel(batteryLevel);
                }
            }
        }
    };


    public DeviceStateMonitor() {
        // Initial values are read before registering. The first broadcasts are then compared
        // against real state, so a repeat of the current state does not notify listeners.
        screenOn = isScreenOn(TrackerConfigImpl.getInstance().getContext());
        charging = isCharging(TrackerConfigImpl.getInstance().getContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        TrackerConfigImpl.getInstance().getContext().registerReceiver(receiver, filter);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    private void dispatchScreenState(boolean screenOn) {
        // Duplicate broadcasts, such as a second SCREEN_ON, leave both the state and the listeners
        // untouched.
        if (this.screenOn != screenOn) {
            this.screenOn = screenOn;
            for (StateListener listener : listeners) {
                listener.dispatchScreenState(this.screenOn);
            }
        }
    }

    public void unregister() {
        TrackerConfigImpl.getInstance().getContext().unregisterReceiver(receiver);
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    private void dispatchChargingState(boolean charging) {
        if (this.charging != charging) {
            this.charging = charging;
            for (StateListener listener : listeners) {
                listener.dispatchChargingState(this.charging);
            }
        }
    }

    private boolean isCharging(Context context) {
        boolean charging = false;
        // Passing a null receiver only returns the last sticky battery intent, without registering
        // anything; a null result means not charging.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Device is charging (not full)
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                charging = true;
            }

            // device is full and plugged to an AC charger OR USB port
            else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
                    charging = true;
                }
                if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
                    charging = true;
                }
            }
        }
        return charging;
    }

    private void dispatchBatteryLevel(int batteryLevel) {
        // Forwarded on every battery broadcast, even when the percentage has not changed.
        for (StateListener listener : listeners) {
            listener.dispatchBatteryLevel(batteryLevel);
        }
    }

    private boolean isScreenOn(Context context) {
        // isInteractive needs API 20, so older devices, a null context and a missing PowerManager
        // all report the screen as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (context == null) {
                return false;
            }

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return false;
            }
            return powerManager.isInteractive();
        }
        return false;
    }

    public interface StateListener {
        public void dispatchScreenState(boolean screenOn);

        public void dispatchChargingState(boolean isCharging);

        public void dispatchBatteryLevel(int batteryLevel);
    }
}

package com.vivo.tws;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.BluetoothUuid;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.ParcelUuid;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Earbud;
import transport.RfcommLink;

/**
 * The phone's start, replayed: what Android does before and around the app's own Application
 * ({@link TwsApplication}), for the screens and tests that run as a user's phone runs them
 * ({@code @Config(application = PhoneStart.class)}).
 * <ul>
 * <li>One earbud pair ("TWS Neo", the model that the bundled config lists; {@code -Dscreen.device},
 * default A0:B1:C2:D3:E4:F5) is bonded,
 * with the maker's service UUID; its A2DP and headset profiles are connected, and its GAIA RFCOMM
 * socket is answered by the earbud stand-in ({@link Earbud}). With {@code -Dscreen.earbud=off}
 * it is bonded but not connected; {@link #connectEarbud()} connects it later as the system
 * reports it.</li>
 * <li>The manifest's content providers are created before the Application, as Android does.</li>
 * <li>A bind to one of the app's own services creates the real service (Robolectric's
 * {@code robolectric.bindRealServices}); the vendor keep-alive app ({@code com.vivo.pem}) is not
 * on this phone, so a bind to it fails.</li>
 * </ul>
 * The platform's default uncaught-exception handler is set by the pom
 * ({@code robolectric.installDefaultUncaughtExceptionHandler}).
 */
public class PhoneStart extends TwsApplication {
    public static final String EARBUD_ADDRESS = System.getProperty("screen.device", "A0:B1:C2:D3:E4:F5");
    /** The maker's earbuds announce a service UUID starting with 8486, beside the audio profiles' UUIDs. */
    static final ParcelUuid EARBUD_UUID = ParcelUuid.fromString("84860001-0000-1000-8000-00805f9b34fb");

    private static Earbud earbud;
    private static BluetoothDevice device;
    private static BluetoothA2dp a2dp;
    private static BluetoothHeadset headset;

    /** The earbud stand-in on the other end of the GAIA link. */
    public static Earbud earbud() {
        return earbud;
    }

    /** The bonded earbud. */
    public static BluetoothDevice device() {
        return device;
    }

    @Override
    public void onCreate() {
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(this).declareActionUnbindable("com.vivo.pem.PemService");
        bondEarbud();
        if (!"off".equals(System.getProperty("screen.earbud"))) {
            setEarbudConnected(true);
        }
        installProviders();
        UpdateStart.start(this);
        super.onCreate();
        // the adapter service, bound by the start, comes up on the main thread
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bondEarbud() {
        shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(EARBUD_ADDRESS);
        shadowOf(device).setName("TWS Neo");
        shadowOf(device).setUuids(new ParcelUuid[]{EARBUD_UUID, BluetoothUuid.A2DP_SINK, BluetoothUuid.HFP});
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        earbud = new Earbud();
        a2dp = (BluetoothA2dp) profileProxy(BluetoothProfile.A2DP, BluetoothA2dp.class);
        headset = (BluetoothHeadset) profileProxy(BluetoothProfile.HEADSET, BluetoothHeadset.class);
    }

    /** The system's proxy of a profile, the one every getProfileProxy hands out. */
    private BluetoothProfile profileProxy(int profile, Class<? extends BluetoothProfile> type) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothProfile proxy = ReflectionHelpers.callConstructor(type,
                ReflectionHelpers.ClassParameter.from(Context.class, this),
                ReflectionHelpers.ClassParameter.from(BluetoothAdapter.class, adapter));
        shadowOf(adapter).setProfileProxy(profile, proxy);
        return proxy;
    }

    /**
     * The earbud's links as the system holds them: ACL, A2DP (its active device) and headset, and
     * the GAIA RFCOMM socket that the earbud answers.
     */
    private static void setEarbudConnected(boolean connected) {
        int state = connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(device).setConnected(connected);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, state);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, state);
        shadowOf(a2dp).addDevice(device, state);
        shadowOf(headset).addDevice(device, state);
        // the one earbud pair plays the phone's audio; no call is on (Robolectric takes the
        // headset's active device for call audio)
        a2dp.setActiveDevice(connected ? device : null);
        if (connected) {
            try {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(RfcommLink.GAIA_UUID);
                earbud.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Connects the bonded earbud as the phone reports it: the links come up, then the system
     * broadcasts the ACL and profile changes. Then the app's own delays are let pass.
     */
    public static void connectEarbud() {
        setEarbudConnected(true);
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        for (String action : new String[]{BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED,
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED}) {
            app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED)
                    .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        }
        settle();
    }

    /**
     * Lets the app's posted work and delays (the first GAIA connect waits 3 s) run, and the
     * earbud's answers arrive.
     */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds, for at most 30 s (on a slow machine): the
     * earbud answers on its own thread, and the app takes its answers on the GAIA reader's.
     */
    public static boolean await(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Creates the manifest's providers, each under its authorities, as Android does before the Application. */
    private void installProviders() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(info.name);
                Robolectric.buildContentProvider(cls).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

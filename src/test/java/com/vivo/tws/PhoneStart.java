/*
 * Subclasses the app's Application so that the phone's Bluetooth, providers, sound, battery and
 * task state are set up before the app's own onCreate. It installs Robolectric shadows that answer
 * the app's Bluetooth calls as the phone would. The shadows and helpers share the static fields
 * set in onCreate (the earbud device, its A2DP and headset proxies, the Earbud object and its GAIA
 * input), so they act on the earbud only once onCreate has set them. Tests drive the main looper
 * with settle and await, which move its clock through advance.
 */
package com.vivo.tws;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.BluetoothUuid;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.AudioFeatures;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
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
 * it is bonded but not connected; {@link #connectEarbud()} and {@link #disconnectEarbud()}
 * connect and disconnect it later as the system reports it. With {@code -Dscreen.earbud=unpaired}
 * it is near and not bonded, its case open: it advertises, an inquiry finds it, and the app's
 * createBond bonds it ({@link AdapterService}, {@link BondStateMachine}), after which the phone
 * connects it; the app's removeBond unbonds it. The phone has the HID host profile too (the
 * earbud offers none).</li>
 * <li>The app's connect and disconnect of the earbud's A2DP and headset profiles are carried out
 * ({@link A2dpService}, {@link HeadsetService}, named in robolectric.properties): the profile
 * goes up or down a moment later and the system reports it; the ACL link and the GAIA socket are
 * up while either profile is, each connection on a new socket. Each device's connection policy of
 * those profiles is kept (a bonded device's allowed): set forbidden the profile is disconnected,
 * set allowed connected.</li>
 * <li>The manifest's content providers are created before the Application, as Android does; a
 * service of the app that the app starts runs ({@link ActiveServices}).</li>
 * <li>The app's sounds play (each a second long, as Robolectric's media player needs a length).</li>
 * <li>The activity manager reports the app's resumed activity as its top running task.</li>
 * <li>A bind to one of the app's own services creates the real service (Robolectric's
 * {@code robolectric.bindRealServices}); the vendor keep-alive app ({@code com.vivo.pem}) is not
 * on this phone, so a bind to it fails.</li>
 * </ul>
 * The platform's default uncaught-exception handler is set by the pom
 * ({@code robolectric.installDefaultUncaughtExceptionHandler}).
 */
public class PhoneStart extends TwsApplication {
    /**
     * Read once when the class loads, so screen.device must be set before then; UnpairedStart sets
     * screen.earbud, which onCreate reads instead.
     */
    public static final String EARBUD_ADDRESS = System.getProperty("screen.device", "A0:B1:C2:D3:E4:F5");
    /** The maker's earbuds announce a service UUID starting with 8486, beside the audio profiles' UUIDs. */
    static final ParcelUuid EARBUD_UUID = ParcelUuid.fromString("84860001-0000-1000-8000-00805f9b34fb");

    /**
     * Static so that the shadow classes can reach the earbud's state, since Robolectric creates
     * them per shadowed object and they hold no reference to the application.
     */
    private static Earbud earbud;
    private static BluetoothDevice device;
    private static BluetoothA2dp a2dp;
    private static BluetoothHeadset headset;
    /** What the earbud writes to the app on the GAIA link while it is up. */
    private static InputStream fromEarbud;
    /** When the phone's clock last moved (System.nanoTime). */
    private static long clockMoved;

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
        // Set before super.onCreate, so the binds the app makes during its own start already
        // create real services.
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(this).declareActionUnbindable("com.vivo.pem.PemService");
        // the phone plays the app's sounds: each lasts a second, as the bundled one does; at its end the
        // player's pending events go, as Robolectric's looping restart and its handler each schedule the next
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The provider ignores its source, so every sound the app plays gets the same
            // one-second info.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
            info.scheduleEventAtOffset(1000, (player, shadow) -> shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT));
            return info;
        });
        // the phone's own battery is well charged (Robolectric's reads 0)
        shadowOf(getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // Three starts follow. Unset bonds and connects the earbud; unpaired leaves it unbonded
        // and advertising; any other value, such as off, bonds it without connecting it.
        String earbudState = System.getProperty("screen.earbud");
        bondEarbud(!"unpaired".equals(earbudState));
        if (earbudState == null) {
            // Runs after bondEarbud because setProfileConnected uses the a2dp and headset proxies
            // and the Earbud object created there.
            setEarbudConnected(true);
        }
        // Done before super.onCreate, in the order Android uses, so the app's onCreate finds the
        // providers already created.
        installProviders();
        // Registered before any activity exists, so even the first resume is reported.
        reportTopTask();
        // the phone has a spatializer (the ROM's audio feature, type 1)
        new AudioFeatures(this, null, null).setAudioFeature("VIVO_SPATIALIZER;type=1", null);
        UpdateStart.start(this);
        // The app's own start runs only after all of the phone's state above is in place.
        super.onCreate();
        // the adapter service, bound by the start, comes up on the main thread
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bondEarbud(boolean bonded) {
        // Granted up front, so the app's Bluetooth permission checks pass.
        shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The one BluetoothDevice that every shadow below compares against; their device != null
        // checks cover calls made before this line.
        device = adapter.getRemoteDevice(EARBUD_ADDRESS);
        shadowOf(device).setName("TWS Neo");
        shadowOf(device).setAlias("TWS Neo");
        shadowOf(device).setUuids(new ParcelUuid[]{EARBUD_UUID, BluetoothUuid.A2DP_SINK, BluetoothUuid.HFP});
        // Created before advertise, which reads the battery levels right away.
        earbud = new Earbud();
        if (bonded) {
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            // A bonded earbud becomes the adapter's only bonded device; an unbonded one starts
            // advertising at once and then every second.
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        } else {
            advertise();
        }
        // Both proxies must exist before any connection, because setProfileConnected uses them;
        // the HID host proxy is registered only so that the app can obtain one.
        a2dp = (BluetoothA2dp) profileProxy(BluetoothProfile.A2DP, BluetoothA2dp.class);
        headset = (BluetoothHeadset) profileProxy(BluetoothProfile.HEADSET, BluetoothHeadset.class);
        profileProxy(BluetoothProfile.HID_HOST, BluetoothHidHost.class);
    }

    /** The system's proxy of a profile, the one every getProfileProxy hands out. */
    private BluetoothProfile profileProxy(int profile, Class<? extends BluetoothProfile> type) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Built by reflection with a (Context, BluetoothAdapter) constructor. Once it is
        // registered with the adapter's shadow, getProfileProxy gives the app this very object, so
        // shadowOf(a2dp) and shadowOf(headset) change what the app sees.
        BluetoothProfile proxy = ReflectionHelpers.callConstructor(type,
                ReflectionHelpers.ClassParameter.from(Context.class, this),
                ReflectionHelpers.ClassParameter.from(BluetoothAdapter.class, adapter));
        shadowOf(adapter).setProfileProxy(profile, proxy);
        return proxy;
    }

    /** The earbud's links as the system holds them: A2DP, headset, and with them ACL and GAIA. */
    private static void setEarbudConnected(boolean connected) {
        // A2DP goes first, then headset: the link comes up with the first call and goes down only
        // with the second.
        setProfileConnected(BluetoothProfile.A2DP, connected);
        setProfileConnected(BluetoothProfile.HEADSET, connected);
    }

    /**
     * One of the earbud's profiles as the system holds it: A2DP (with its active device) or
     * headset. The ACL link, and the GAIA RFCOMM socket that the earbud answers, are up while
     * either profile is; true when this changed them.
     */
    private static boolean setProfileConnected(int profile, boolean connected) {
        int state = connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(profile, state);
        if (profile == BluetoothProfile.A2DP) {
            shadowOf(a2dp).addDevice(device, state);
            // the one earbud pair plays the phone's audio; no call is on (Robolectric takes the
            // headset's active device for call audio)
            a2dp.setActiveDevice(connected ? device : null);
        } else {
            shadowOf(headset).addDevice(device, state);
        }
        // Worked example: from all down, A2DP up makes linked true and returns true, and the
        // headset then finds linked already true and returns false. Going down, only the headset's
        // call, the last one, returns true.
        boolean linked = a2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED
                || headset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
        // When the link already matches, nothing about it changes, so the ACL broadcasts and the
        // socket setup happen only on a real change.
        if (linked == device.isConnected()) {
            return false;
        }
        shadowOf(device).setConnected(linked);
        if (!linked) {
            // The Earbud object is detached and the stream dropped, so waitsOnEarbud no longer
            // reads the closed link and the clock moves in full steps again.
            earbud.detach();
            fromEarbud = null;
            return true;
        }
        try {
            // a new socket: Robolectric hands out the same one until it is reset
            ShadowBluetoothDevice.reset();
            // Because the socket is handed out unchanged until the next reset, the app's own GAIA
            // socket request gets this same socket, whose streams the earbud is attached to.
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(RfcommLink.GAIA_UUID);
            // The earbud reads what the app writes from the output sink, and writes its answers
            // into the input feeder, which the app reads.
            earbud.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            fromEarbud = socket.getInputStream();
        } catch (IOException e) {
            // Wrapped unchecked because onCreate and the posted lambdas that reach here cannot
            // throw IOException.
            throw new IllegalStateException(e);
        }
        return true;
    }

    /**
     * A profile of the earbud goes up or down as the phone reports it: the ACL change before the
     * profile's when the link comes up, after it when the link goes down.
     */
    private static void reportProfile(int profile, boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        // The link and profile states change before any broadcast, so the app's receivers already
        // see the updated device.isConnected and profile states.
        boolean linkChanged = setProfileConnected(profile, connected);
        if (linkChanged && connected) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        String action = profile == BluetoothProfile.A2DP
                ? BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED : BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED;
        int state = connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        // The previous state is always the opposite of the new one.
        int previous = connected ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED;
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothProfile.EXTRA_STATE, state));
        if (linkChanged && !connected) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
    }

    /**
     * Connects the bonded earbud as the phone reports it: the links come up, then the system
     * broadcasts the ACL and profile changes. Then the app's own delays are let pass.
     */
    public static void connectEarbud() {
        // From the off start, the two reports broadcast ACL_CONNECTED, then the A2DP change, then
        // the headset change.
        reportProfile(BluetoothProfile.A2DP, true);
        reportProfile(BluetoothProfile.HEADSET, true);
        settle();
    }

    /**
     * Disconnects the earbud as the phone reports it (e.g. put in its case): the profiles go
     * down, then the ACL link and the GAIA socket; then the app's own delays are let pass.
     */
    public static void disconnectEarbud() {
        // Broadcasts the A2DP change, then the headset change, then ACL_DISCONNECTED, since only
        // the headset's report takes the link down.
        reportProfile(BluetoothProfile.A2DP, false);
        reportProfile(BluetoothProfile.HEADSET, false);
        settle();
    }

    /**
     * Carries out the app's connect or disconnect of a profile of the earbud a moment later, as the
     * phone does; false when it is another device or the profile is already so.
     */
    private static boolean carryOut(int profile, BluetoothDevice asked, boolean connect) {
        BluetoothProfile proxy = profile == BluetoothProfile.A2DP ? a2dp : headset;
        // The request is declined for any other device, or when the profile is already in the
        // asked state at the time of the call.
        if (device == null || !device.equals(asked)
                || (proxy.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) == connect) {
            return false;
        }
        // Posted to the main looper, so the state changes only when the looper runs, after the
        // app's call has already returned true.
        new Handler(Looper.getMainLooper()).post(() -> {
            // a request made again before the first is carried out changes nothing
            if ((proxy.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) != connect) {
                reportProfile(profile, connect);
            }
        });
        return true;
    }

    /**
     * The connection policy the phone keeps for a device's profile: a bonded device's is allowed
     * (the phone connected its profiles) until the app sets it.
     */
    private static int policy(Map<BluetoothDevice, Integer> policies, BluetoothDevice asked) {
        // Worked example: an earbud bonded at start reads ALLOWED until the app sets a policy. In
        // the unpaired start it reads UNKNOWN until the bond completes, then ALLOWED.
        return policies.getOrDefault(asked, asked.getBondState() == BluetoothDevice.BOND_BONDED
                ? BluetoothProfile.CONNECTION_POLICY_ALLOWED : BluetoothProfile.CONNECTION_POLICY_UNKNOWN);
    }

    /** The app sets a profile's policy: the phone keeps it, and connects the earbud's profile (allowed) or disconnects it (forbidden). */
    private static boolean setPolicy(Map<BluetoothDevice, Integer> policies, int profile, BluetoothDevice asked, int policy) {
        // The policy is stored even when nothing is carried out; UNKNOWN is only stored, and the
        // result is true whether or not carryOut acted.
        policies.put(asked, policy);
        if (policy != BluetoothProfile.CONNECTION_POLICY_UNKNOWN) {
            carryOut(profile, asked, policy == BluetoothProfile.CONNECTION_POLICY_ALLOWED);
        }
        return true;
    }

    /**
     * The phone's A2DP service, which Robolectric's shadow leaves out (the proxy has no service
     * behind it): the app's connect and disconnect of the earbud are carried out, and each
     * device's connection policy is kept.
     */
    @Implements(BluetoothA2dp.class)
    public static class A2dpService extends ShadowBluetoothA2dp {
        /**
         * Kept per shadow, and so per proxy. The app gets the single registered A2DP proxy, so
         * this is the phone's one A2DP policy table.
         */
        private final Map<BluetoothDevice, Integer> policies = new HashMap<>();

        @Implementation
        protected int getConnectionPolicy(BluetoothDevice asked) {
            return policy(policies, asked);
        }

        @Implementation
        protected boolean setConnectionPolicy(BluetoothDevice asked, int policy) {
            return setPolicy(policies, BluetoothProfile.A2DP, asked, policy);
        }

        @Implementation
        protected boolean connect(BluetoothDevice asked) {
            // A connect of any other device returns false here, whereas the headset shadow leaves
            // other devices to Robolectric.
            return carryOut(BluetoothProfile.A2DP, asked, true);
        }

        @Implementation
        protected boolean disconnect(BluetoothDevice asked) {
            return carryOut(BluetoothProfile.A2DP, asked, false);
        }
    }

    /**
     * The phone's headset service: the app's connect and disconnect of the earbud are carried out,
     * other devices' as Robolectric's shadow does them; each device's connection policy is kept.
     */
    @Implements(BluetoothHeadset.class)
    public static class HeadsetService extends ShadowBluetoothHeadset {
        /**
         * Kept apart from the A2DP table, so each profile's policy is set on its own.
         */
        private final Map<BluetoothDevice, Integer> policies = new HashMap<>();

        @Implementation
        protected int getConnectionPolicy(BluetoothDevice asked) {
            return policy(policies, asked);
        }

        @Implementation
        protected boolean setConnectionPolicy(BluetoothDevice asked, int policy) {
            return setPolicy(policies, BluetoothProfile.HEADSET, asked, policy);
        }

        @Implementation
        @Override
        protected boolean connect(BluetoothDevice asked) {
            return device != null && device.equals(asked) ? carryOut(BluetoothProfile.HEADSET, asked, true) : super.connect(asked);
        }

        @Implementation
        @Override
        protected boolean disconnect(BluetoothDevice asked) {
            return device != null && device.equals(asked) ? carryOut(BluetoothProfile.HEADSET, asked, false) : super.disconnect(asked);
        }
    }

    /**
     * The phone's adapter service: an inquiry finds the earbud while it is near in pairing mode (not
     * bonded), as the system reports it.
     */
    @Implements(BluetoothAdapter.class)
    public static class AdapterService extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean startDiscovery() {
            // Acts only while the earbud is BOND_NONE; once bonding has started, discovery finds
            // nothing.
            if (device != null && device.getBondState() == BluetoothDevice.BOND_NONE) {
                // Posted, so ACTION_FOUND arrives after super.startDiscovery has run and the app's
                // call has returned.
                new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)));
            }
            return super.startDiscovery();
        }
    }

    /**
     * The phone's bonding: the app's createBond of the earbud goes through bonding to bonded a moment
     * later, each reported as the system does; then the phone connects the earbud's audio profiles.
     * Its removeBond unbonds it a moment later, reported so too.
     */
    @Implements(BluetoothDevice.class)
    public static class BondStateMachine extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected boolean createBond() {
            // The identity check limits this to the earbud's own shadow. Other devices, or a
            // second createBond once bonding has begun, fall through to Robolectric's createBond.
            if (device == null || shadowOf(device) != this || device.getBondState() != BluetoothDevice.BOND_NONE) {
                return super.createBond();
            }
            Handler main = new Handler(Looper.getMainLooper());
            // Worked order: BONDING on the next looper turn; then, 1000 ms of the phone's clock
            // later, BONDED, ACL_CONNECTED, the A2DP change and the headset change.
            main.post(() -> reportBond(BluetoothDevice.BOND_BONDING));
            main.postDelayed(() -> {
                reportBond(BluetoothDevice.BOND_BONDED);
                reportProfile(BluetoothProfile.A2DP, true);
                reportProfile(BluetoothProfile.HEADSET, true);
            }, 1000);
            return true;
        }

        @Implementation
        @Override
        protected boolean removeBond() {
            // Only a bonding or bonded earbud is unbonded here, and the NONE report comes on the
            // next looper turn.
            if (device == null || shadowOf(device) != this || device.getBondState() == BluetoothDevice.BOND_NONE) {
                return super.removeBond();
            }
            new Handler(Looper.getMainLooper()).post(() -> reportBond(BluetoothDevice.BOND_NONE));
            return true;
        }
    }

    /** The earbud's bond state changes, and the system reports it. */
    private static void reportBond(int state) {
        // The intent is built before setBondState, so EXTRA_PREVIOUS_BOND_STATE holds the old
        // state; building it after would report the new state twice.
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, device.getBondState())
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        shadowOf(device).setBondState(state);
        // BONDING leaves the adapter's bonded set as it was; BONDED makes the earbud its only
        // member, and NONE empties it.
        if (state != BluetoothDevice.BOND_BONDING) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(state == BluetoothDevice.BOND_BONDED
                    ? Collections.singleton(device) : Collections.emptySet());
        }
        // Sent last, so receivers read the new bond state from both the device and the adapter.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /**
     * The earbud near and not bonded, its case open: it advertises every second, as the fast-pair
     * scan reads it (TWS v1: manufacturer 0x0837, type 8, version 1), pairing until the phone is
     * connected, both earbuds in the case, the stand-in's battery levels (case, left, right) and model.
     */
    private static void advertise() {
        // Pair state is 1 until the earbud connects, then 2. Worked: 1 << 3 | 3 is 0x0B, the value
        // ParserMakerTest reads as pair state 1 with both earbuds in the case, and 2 << 3 | 3 is
        // 0x13.
        int pairState = device.isConnected() ? 2 : 1;
        int[] levels = earbud.getBattery();
        // Same layout as the v1 record in ParserMakerTest: levels[2] fills the case slot,
        // levels[0] the left and levels[1] the right, and the charging byte 0x00 sets no charging
        // bits.
        byte[] record = {0x02, 0x01, 0x06, 0x15, (byte) 0xFF, 0x37, 0x08, 0x08, 0x01, 0, 0, 0, 0, 0, 0,
                (byte) (pairState << 3 | 3), 0x00, (byte) levels[2], (byte) levels[0], (byte) levels[1], 16, 0, 0, 0, 0};
        ScanResult scan = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
        // Delivered to every scan callback registered at this moment; with none registered, the
        // record is lost and the next one comes a second later.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scan);
        }
        // Re-posts itself with no stop condition, so it keeps advertising for the rest of the run,
        // bonded or not.
        new Handler(Looper.getMainLooper()).postDelayed(PhoneStart::advertise, 1000);
    }

    /**
     * The system runs a service of the app that the app starts (Robolectric only records the start):
     * the system binds it, so that it is created once and the app's binds get that one.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ActiveServices extends ShadowContextImpl {
        /**
         * Its callbacks do nothing, and this code never unbinds it, so a service started this way
         * stays bound.
         */
        private static final ServiceConnection SYSTEM = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            ComponentName started = super.startService(service);
            Context app = RuntimeEnvironment.getApplication();
            // Only components of the app's own package are bound, and only once bondEarbud has set
            // device; an intent without a component is only recorded.
            if (device != null && service.getComponent() != null
                    && app.getPackageName().equals(service.getComponent().getPackageName())) {
                // With bindRealServices set in onCreate, this bind creates the real service.
                app.bindService(service, SYSTEM, Context.BIND_AUTO_CREATE);
            }
            return started;
        }
    }

    /**
     * Lets the app's posted work and delays (the first GAIA connect waits 3 s) run for 5 s of the
     * phone's time, and the earbud's answers arrive.
     */
    public static void settle() {
        // The loop counts the clock actually moved, not the iterations. With no earbud traffic it
        // takes 10 steps of 500 ms; while the earbud answers, steps shrink to the real time
        // passed, so it takes longer.
        for (long passed = 0; passed < 5000; ) {
            passed += advance(500);
            try {
                // The real-time sleep lets the earbud's thread and the app's GAIA reader run
                // between clock steps.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // When interrupted, it returns early with the interrupt flag set again and skips
                // the final idle.
                return;
            }
        }
        // Runs whatever is due at the final clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds, for at most 30 s (on a slow machine): the
     * earbud answers on its own thread, and the app takes its answers on the GAIA reader's.
     */
    public static boolean await(BooleanSupplier condition) {
        // The 30 s deadline is wall time, not the phone's clock, which may move much further in
        // the meantime.
        long until = System.currentTimeMillis() + 30_000;
        // A condition that is already true returns at once, after one idle of what is already due.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                return false;
            }
            // Moves at most 100 ms of the phone's clock per pass, and less while the earbud is
            // answering.
            advance(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt counts as the condition not reached, with the interrupt flag
                // restored.
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * Moves the phone's clock by the step; while the app waits on the earbud, which answers on its
     * own thread in real time, only by the real time passed since the clock last moved, so that the
     * app's timeouts do not run out before a slow answer. Returns the ms moved.
     */
    private static long advance(long step) {
        long now = System.nanoTime();
        // Worked example: a 500 ms step while the earbud answers, 30 ms of real time after the
        // last move, moves the clock 30 ms; with no earbud traffic the full 500 ms moves.
        long moved = waitsOnEarbud() ? Math.min(step, (now - clockMoved) / 1_000_000) : step;
        // Updated on every call, so the next real-time measure starts from this move.
        clockMoved = now;
        // idleFor runs every main-looper task that comes due within the span moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(moved));
        return moved;
    }

    /** Whether the earbud has not answered what the app wrote, or the app has not read the answer yet. */
    private static boolean waitsOnEarbud() {
        try {
            // && binds tighter than ||, so a null fromEarbud (link down) is never read and only
            // isAnswering counts.
            return earbud.isAnswering() || fromEarbud != null && fromEarbud.available() > 0;
        } catch (IOException e) {
            // A failed read counts as not waiting, so the clock moves full steps.
            return false;
        }
    }

    /** Creates the manifest's providers, each under its authorities, as Android does before the Application. */
    private void installProviders() {
        try {
            // GET_PROVIDERS fills in the manifest's provider list for the app's own package.
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(info.name);
                // Created with its ProviderInfo, so each provider is registered under the
                // authorities the manifest gives it.
                Robolectric.buildContentProvider(cls).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A provider class that cannot be loaded stops the start.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's activity manager reports the app's resumed activity as its top running task
     * (Robolectric's reports none): from its resume until its pause.
     */
    private void reportTopTask() {
        // Only the last resumed activity is reported, as a one-task list; a pause empties the list
        // until the next resume.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = activity.getComponentName();
                shadowOf(getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                shadowOf(getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

/*
 * Creates the adapter service through AdapterServices.create after granting fine location,
 * enabling the network provider and giving the device at ADDRESS the VENDOR_UUID_KWS uuid. Two
 * helpers then drive it: link posts an AttrEvent for the address on the event bus, and fix feeds a
 * network location through the shadow LocationManager. Both helpers idle the main looper so that
 * handlers run before the asserts. Results are read as strings from the SharedPreferences file
 * named after the address. The service is destroyed after each test.
 */
package app.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.ParcelUuid;

import com.android.vivo.tws.vivotws.service.AdapterServices;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.EarbudAttr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import app.event.AttrEvent;
import app.util3.VivoBluetoothUtils;
import event.bus.EventBusUtils;

/**
 * Where the earbuds were last used, as the adapter service keeps it: when the earbud link comes up,
 * the next location fix is kept for the earbuds (and the phone); after the link went down a fix
 * only moves the phone's place.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetLocationManagerTest {
    private static final String ADDRESS = "11:22:33:44:55:66";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VivoAdapterService> service;

    @Before
    public void setUp() {
        // All of this is set before create(), so the service starts with location allowed and a
        // network provider on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setUuids(new ParcelUuid[]{ParcelUuid.fromString(VivoBluetoothUtils.VENDOR_UUID_KWS)});
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        service = AdapterServices.create();
    }

    @After
    public void tearDown() {
        // Each test creates its own service. Destroying it runs its onDestroy, so it does not
        // outlive the test.
        service.destroy();
    }

    private void link(boolean up) {
        EarbudAttr attr = new EarbudAttr();
        attr.setMac(ADDRESS);
        // up true posts a link-up and false a link-down; only the address is filled in on the
        // attribute.
        EventBusUtils.post(new AttrEvent(up, attr));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFixAfterTheLinkComesUpIsKeptForTheEarbuds() {
        link(true);
        fix(31.5, 121.25);

        // The file is named by the earbud address, so each pair keeps its own places.
        SharedPreferences prefs = app.getSharedPreferences(ADDRESS, Context.MODE_PRIVATE);
        // The coordinates come back in their string form. 31.5 and 121.25 are exact in binary, so
        // the text matches with no rounding.
        assertEquals("31.5", prefs.getString("key_headset_location_lat", null));
        assertEquals("121.25", prefs.getString("key_headset_location_lon", null));
        assertEquals("31.5", prefs.getString("key_phone_location_lat", null));
    }

    @Test
    public void afterTheLinkWentDownAFixMovesOnlyThePhone() {
        link(false);
        fix(31.5, 121.25);

        SharedPreferences prefs = app.getSharedPreferences(ADDRESS, Context.MODE_PRIVATE);
        // Null means no headset place was ever written for this address.
        assertNull(prefs.getString("key_headset_location_lat", null));
        assertEquals("121.25", prefs.getString("key_phone_location_lon", null));
    }
}

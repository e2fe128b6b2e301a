/*
 * Registers a local information server through the content provider, sends the debug intent to
 * ShowEarbudReceiver, and builds the activity it starts. The activity's status request reaches
 * StatusServer.process, which records the address asked for and answers with a JSON-encoded
 * status. The test then idles the main looper until the screen's text shows that status. tearDown
 * unregisters the server, so no server stays registered for the next test.
 */
package com.vivo.tws.earinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.databus.request.Server;
import com.vivo.vipc.producer.provider.VipcProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.resources2.ViewIds;

/**
 * The debug broadcast opens the earbud info screen, which asks the information server for the
 * bonded earbud's status and lists its versions and addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowEarbudInfoTest {

    /**
     * The bonded device's address, which the screen must send in its request. It is also returned
     * as the status's own address.
     */
    private static final String LEFT = "00:11:22:33:44:55";
    /**
     * Returned only as the peer address, so it shows up only in the text's RightMac line.
     */
    private static final String RIGHT = "00:11:22:33:44:56";

    /** Answers get_earbud_status as the information server does. */
    static class StatusServer extends Server {
        /**
         * Set by process from the request's device, so the test can check which address the screen
         * asked about.
         */
        String askedAddress;

        @Override
        public String getSchema() {
            return "information_feature";
        }

        @Override
        public String getContentProviderPkgName() {
            return "com.vivo.tws";
        }

        @Override
        public Response process(Param param) {
            // The request parcel carries a command and a device. The answer repeats both and marks
            // itself as a response.
            TwsVipcPacket request = (TwsVipcPacket) param.getParcelData(TwsVipcPacket.class);
            askedAddress = request.getDevice();
            EarbudAttr attr = new EarbudAttr();
            attr.setMac(LEFT);
            attr.setPeer(RIGHT);
            attr.setModel(5);
            attr.setProject("P1");
            attr.setSn("SN9");
            EarbudStatus status = new EarbudStatus();
            status.setAttr(attr);
            // 11, 12 and 13 come back in the expected text as LeftSw, RightSw and BoxSw.
            status.setLeftSw(11);
            status.setRightSw(12);
            status.setBoxsw(13);
            status.setInfoFromEarBud(true);
            return Response.obtainData(new TwsVipcPacket(request.getCommand(),
                    PacketType.TYPE_RESPONSE.getValue(), request.getDevice(), new Gson().toJson(status)));
        }
    }

    private StatusServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.unRegister();
        }
    }

    @Test
    public void broadcastOpensScreenThatShowsTheEarbudStatus() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is created before the server registers, and the result of register is
        // asserted.
        Robolectric.buildContentProvider(VipcProvider.class).create();
        server = new StatusServer();
        assertTrue(server.register());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LEFT);
        // The only bonded device, so it is the earbud whose status the screen asks for.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

        new ShowEarbudReceiver().onReceive(app, new Intent("debug"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(new ComponentName(app, ShowEarbudInfoActivity.class), started.getComponent());

        ShowEarbudInfoActivity activity = Robolectric.buildActivity(ShowEarbudInfoActivity.class, started).setup().get();
        TextView info = activity.findViewById(ViewIds.version_info);
        long end = SystemClock.uptimeMillis() + 10_000;
        // Idles the main looper so that the answer, once posted to it, is shown. The loop stops as
        // soon as the text starts with "LeftSw".
        while (!info.getText().toString().startsWith("LeftSw") && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }

        assertEquals(LEFT, server.askedAddress);
        // Each field is written as "Name: value;" followed by a newline, in this fixed order.
        assertEquals("LeftSw: 11;\nLeftMac: " + LEFT + ";\nRightSw: 12;\nRightMac: " + RIGHT
                + ";\nModel: 5;\nProject: P1;\nBoxSw: 13;\nSN: SN9;\n", info.getText().toString());
    }
}

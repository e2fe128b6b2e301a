package com.android.vivo.tws.caltavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.android.vivo.tws.caltavo.view.TwsCaltaVoActivity;
import com.android.vivo.tws.vivotws.R;
import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudCaltaVo;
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

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import caltavo.animation.TwsCaltaVoUtils;

/**
 * The fast-pair pop-up: its service, once started, asks the background service's "caltavo_feature"
 * server for the earbuds to show, opens the sheet with them, and the sheet's button goes back to
 * the server as the connect click.
 */
@RunWith(RobolectricTestRunner.class)
public class CaltaVoPopupTest {

    /** Answers the pop-up's commands as the background service's fast-pair server does. */
    static class FastPairServer extends Server {
        final List<String> commands = new CopyOnWriteArrayList<>();
        final Map<String, String> params = new ConcurrentHashMap<>();

        @Override
        public String getSchema() {
            return "caltavo_feature";
        }

        @Override
        public String getContentProviderPkgName() {
            return "com.vivo.tws";
        }

        @Override
        public Response process(Param param) {
            TwsVipcPacket request = (TwsVipcPacket) param.getParcelData(TwsVipcPacket.class);
            commands.add(request.getCommand());
            params.put(request.getCommand(), request.getParam());
            String answer = "";
            if ("found_tws_option_view".equals(request.getCommand())) {
                EarbudCaltaVo state = new EarbudCaltaVo();
                state.setModel(17);
                state.setTitle("TWS Neo");
                state.setViewState(30);
                state.setDeviceType(1);
                state.setLeftBattery(60);
                state.setRightBattery(70);
                state.setBaseBattery(80);
                state.setBitmapName(new EarbudCaltaVo.BitmapNameBean());
                answer = new Gson().toJson(state);
            }
            return Response.obtainData(new TwsVipcPacket(request.getCommand(),
                    PacketType.TYPE_RESPONSE.getValue(), request.getDevice(), answer));
        }
    }

    private FastPairServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.unRegister();
        }
    }

    /** Runs the main thread's tasks until done, for at most about ten seconds of real time. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void stateFromServerOpensSheetAndItsButtonConnects() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(VipcProvider.class).create();
        server = new FastPairServer();
        assertTrue(server.register());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        shadowOf(app).clearStartedServices();
        TwsCaltaVoUtils.startCaltaVoService(app);
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, TwsCaltaVoService.class), serviceIntent.getComponent());
        TwsCaltaVoService service = Robolectric.buildService(TwsCaltaVoService.class, serviceIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(serviceIntent.getComponent(), service.onBind(serviceIntent));

        Intent[] sheet = new Intent[1];
        idleUntil(() -> (sheet[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("the sheet was not opened", sheet[0]);
        assertEquals(new ComponentName(app, TwsCaltaVoActivity.class), sheet[0].getComponent());

        TwsCaltaVoActivity activity = Robolectric.buildActivity(TwsCaltaVoActivity.class, sheet[0]).setup().get();
        idleUntil(() -> server.commands.contains("update_uiprocess_id"));
        assertEquals(String.valueOf(Process.myPid()), server.params.get("update_uiprocess_id"));
        assertFalse("the sheet closed although there are earbuds to show", activity.isFinishing());
        assertFalse(service.isUiReleasable());

        activity.findViewById(R.id.confirm_button).performClick();
        idleUntil(() -> server.commands.contains("click_button_or_window"));
        assertEquals("true", server.params.get("click_button_or_window"));
    }
}

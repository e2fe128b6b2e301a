/*
 * Starts VivoAdapterService under Robolectric through AdapterServices and checks it from the
 * outside. The tests cover the instance and its managers after creation, the binder from onBind,
 * and the answers its VIPC servers give to requests sent through RequestSender. Answers arrive
 * through callbacks, so each test collects them in a queue and waits up to ten seconds; when no
 * answer comes, the poll returns null and the test fails.
 */
package com.android.vivo.tws.vivotws.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.gson.Gson;
import com.vivo.tws.bean.OtaStage;
import com.vivo.tws.bean.OtaState;
import com.vivo.vipc.databus.request.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.tws.server.OtaServer;
import request.ResponseCallback;
import tws.ipc.TwsNotifier;
import vipc.RequestSender;
import vivo.tws.stub.VivoTwsStub;

/**
 * The background service's start: it creates the earbud managers, the firmware upgrade manager
 * and the VIPC servers, which answer the screens' requests, and hands out the IVivoTws binder.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoAdapterServiceTest {

    @Test
    public void startCreatesTheManagersAndTheBinder() {
        ServiceController<VivoAdapterService> controller = AdapterServices.create();
        VivoAdapterService service = VivoAdapterService.getInstance();
        // getInstance returns the very service object that the controller created.
        assertSame(controller.get(), service);
        assertNotNull(service.getConnectionManager());
        assertNotNull(service.getEarbudManager());
        assertNotNull(service.getConfigManager());
        assertNotNull(service.getSettingsManager());
        assertNotNull(service.getNotificationManager());
        assertNotNull(service.getRalleLixManager());
        assertNotNull(service.getUpgradeManager());
        // The OTA server is looked up by its class in the service's server manager.
        assertNotNull(service.getServerManager().getServer(OtaServer.class));
        assertTrue(service.onBind(new Intent()) instanceof VivoTwsStub);

        controller.destroy();
        // Destroying the service clears the static instance.
        assertNull(VivoAdapterService.getInstance());
    }

    /**
     * A client registers its notifier through the IVivoTws binder, from this process and from
     * another one (which the service reaches only through transactions); each is told the battery
     * levels, none (-1) while no earbud is connected.
     */
    @Test
    public void notifiersRegisteredThroughTheBinderAreToldTheBatteryLevels() throws Exception {
        AdapterServices.create();
        IBinder control = VivoAdapterService.getInstance().onBind(new Intent());
        BlockingQueue<String> told = new LinkedBlockingQueue<>();
        // The registration runs twice. 'local' keeps the normal queryLocalInterface, while
        // 'remote' returns null, so the service must treat that binder as one from another process
        // and reach it through transactions.
        for (final String client : new String[] {"local", "remote"}) {
            TwsNotifier.TwsNotifierStub notifier = new TwsNotifier.TwsNotifierStub() {
                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    // Null is what a binder from another process reports, so the caller falls back
                    // to a proxy.
                    return "remote".equals(client) ? null : super.queryLocalInterface(descriptor);
                }

                @Override
                public void onDeviceParamsChanged(BluetoothDevice device, int first, int second, int third, int fourth) {
                }

                @Override
                public void onStateChanged(int event) {
                }

                @Override
                public void onParamsChanged(int eqPresetId, int leftAncLevel, int rightAncLevel, int voiceAssistantConfigFlag) {
                    // Only this callback is checked; the others are left empty.
                    told.offer(client + " " + eqPresetId + " " + leftAncLevel + " " + rightAncLevel);
                }

                @Override
                public void onDeviceStateChanged(BluetoothDevice device, boolean enabled) {
                }
            };
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // The token must match the descriptor that the stub checks, or the call is rejected.
            data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
            data.writeStrongBinder(notifier);
            // Sent as a raw transaction, the way a client in another process calls; transact
            // returns true when the stub handled the code.
            assertTrue(control.transact(5, data, reply, 0));
            // Rethrows any exception the service wrote into the reply.
            reply.readException();
            data.recycle();
            reply.recycle();

            // The client's name, then -1 for each of the first three values.
            assertEquals(client + " -1 -1 -1", told.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void otaServerAnswersTheUpgradeStateOfAnEarbud() throws Exception {
        AdapterServices.create();
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        RequestSender.send(RequestSender.buildOtaRequest("get_state", "11:22:33:44:55:66", ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                answers.offer(response);
            }
        });

        // The answer is JSON for OtaState; with no upgrade run, the stage is CHECK and the state
        // is 0.
        OtaState state = new Gson().fromJson(answers.poll(10, TimeUnit.SECONDS), OtaState.class);
        assertEquals(OtaStage.CHECK.value(), state.getStage());
        assertEquals(Integer.valueOf(0), state.getState());
    }

    @Test
    public void unknownCommandToTheOtaAndFastPairServersIsAnswered() throws Exception {
        AdapterServices.create();
        // Both servers answer with success, even to a command they do not know.
        for (String feature : new String[] {"ota_feature", "caltavo_feature"}) {
            BlockingQueue<Response> answers = new LinkedBlockingQueue<>();
            RequestSender.buildRequest(feature, "no_such_command", "11:22:33:44:55:66", "").asyncCall()
                    .onSubscribe(answers::offer);

            Response answer = answers.poll(10, TimeUnit.SECONDS);
            // A null answer, left by a timeout, also fails here.
            assertTrue(feature + ": " + answer, answer != null && answer.isSuccess());
        }
    }

    @Test
    public void malformedAddressIsAnsweredWithAnError() throws Exception {
        AdapterServices.create();
        BlockingQueue<Response> answers = new LinkedBlockingQueue<>();
        // An address that is not a Bluetooth address still gets a response, carrying an error
        // code.
        RequestSender.buildInformationRequest("get_earbud_status", "not-an-address", "").asyncCall()
                .onSubscribe(answers::offer);

        Response answer = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(Response.Code.SERVER_UNKNOW_ERROR, answer.getCode());
    }
}

/*
 * Each test creates a fresh adapter service through AdapterServices. It then either inspects the
 * service's getters or sends requests through RequestSender to its servers. The asynchronous
 * answer is collected in a blocking queue with a 10-second wait, and the first test also destroys
 * the service to show that the static instance is cleared.
 */
package com.android.vivo.tws.vivotws.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
        // getInstance returns the static instance set during onCreate, so it must be the very
        // object the controller created.
        VivoAdapterService service = VivoAdapterService.getInstance();
        assertSame(controller.get(), service);
        assertNotNull(service.getConnectionManager());
        assertNotNull(service.getEarbudManager());
        assertNotNull(service.getConfigManager());
        assertNotNull(service.getSettingsManager());
        assertNotNull(service.getNotificationManager());
        assertNotNull(service.getRalleLixManager());
        assertNotNull(service.getUpgradeManager());
        assertNotNull(service.getServerManager().getServer(OtaServer.class));
        // Even an empty Intent is answered with the binder stub type.
        assertTrue(service.onBind(new Intent()) instanceof VivoTwsStub);

        // After onDestroy the static instance is null, so no caller keeps reaching a destroyed
        // service.
        controller.destroy();
        assertNull(VivoAdapterService.getInstance());
    }

    @Test
    public void otaServerAnswersTheUpgradeStateOfAnEarbud() throws Exception {
        AdapterServices.create();
        // The answer comes back on another thread, so it passes through a queue; poll waits up to
        // 10 s and gives null on timeout.
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        RequestSender.send(RequestSender.buildOtaRequest("get_state", "11:22:33:44:55:66", ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                answers.offer(response);
            }
        });

        // With no answer, poll gives null, fromJson turns that into null, and getStage then fails
        // the test.
        OtaState state = new Gson().fromJson(answers.poll(10, TimeUnit.SECONDS), OtaState.class);
        // An earbud address the service has never seen is reported at the CHECK stage with state
        // 0.
        assertEquals(OtaStage.CHECK.value(), state.getStage());
        assertEquals(Integer.valueOf(0), state.getState());
    }

    @Test
    public void unknownCommandToTheOtaAndFastPairServersIsAnswered() throws Exception {
        AdapterServices.create();
        // The same unknown command goes to both features' servers, and each must still answer,
        // with success.
        for (String feature : new String[] {"ota_feature", "caltavo_feature"}) {
            BlockingQueue<Response> answers = new LinkedBlockingQueue<>();
            RequestSender.buildRequest(feature, "no_such_command", "11:22:33:44:55:66", "").asyncCall()
                    .onSubscribe(answers::offer);

            Response answer = answers.poll(10, TimeUnit.SECONDS);
            // The failure message names the feature and the answer, which is null when nothing
            // came back within 10 s.
            assertTrue(feature + ": " + answer, answer != null && answer.isSuccess());
        }
    }

    @Test
    public void malformedAddressIsAnsweredWithAnError() throws Exception {
        AdapterServices.create();
        BlockingQueue<Response> answers = new LinkedBlockingQueue<>();
        // The address is not in colon-separated form; the server must still answer, and with the
        // unknown-error code.
        RequestSender.buildInformationRequest("get_earbud_status", "not-an-address", "").asyncCall()
                .onSubscribe(answers::offer);

        Response answer = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(Response.Code.SERVER_UNKNOW_ERROR, answer.getCode());
    }
}

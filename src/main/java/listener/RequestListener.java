package listener;

import app.dispatch.Subscriber2;

import event.EventMessage;
import event.Request2;

public interface RequestListener extends Subscriber2 {
    /**
     * 请求响应回调
     * @param request 请求信息
     * @param message 响应消息
     */
    void onRequest(Request2 request, EventMessage message);

    /**
     * Carries unsolicited notifications tied to a request, as opposed to its response.
     */
    void onNotify(Request2 request, Object message);

}

package listener;

import dispatch.FeatureType;
import app.dispatch.Subscriber2;

import features.FeatureTypes;

import event.EventMessage;
import event.TransportEvent;
import event.TransportStatus;

public interface TransportInfoListener extends Subscriber2 {

    /**
     * Only onTransportResult must be implemented; the other callbacks default to doing nothing, so
     * subscribers override just what they need.
     */
    @Override
    default FeatureType getLogger() {
        return FeatureTypes.TRANSPORT_INFORMATION;
    }

    /**
     * 传输状态通知
     *
     * @param transport 传输状态信息
     * @param flag      传输状态属性
     */
    default void onTransportStatus(TransportStatus transport, int flag) {
    }

    /**
     * 传输状态变更
     *
     * @param event    通知
     * @param isStatus 状态标志
     */
    default void onTransportChanged(TransportEvent event, boolean isStatus) {
    }

    /**
     * 获取传输状态
     *
     * @param data 传输信息
     * @param msg  语境
     */
    void onTransportResult(Object data, EventMessage msg);

    /**
     * 传输时长通知
     *
     * @param ms 传输时长
     */
    default void onTransportTime(long ms) {
    }

}

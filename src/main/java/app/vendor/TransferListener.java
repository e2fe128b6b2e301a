/*
 * Callback contract for a vendor transfer channel. isSupported filters devices, and the other
 * methods report connection, channel changes, pairing, raw command data and command responses for
 * a device.
 */
package app.vendor;

import device.EarbudDevice;

import event.EventMessage;

public interface TransferListener {

    boolean isSupported(EarbudDevice device);

    /**
     * 连接成功
     *
     * @param device EarbudDevice
     */
    void onConnect(EarbudDevice device);

    /**
     * 连接断开
     *
     * @param device EarbudDevice
     */
    void onDisconnect(EarbudDevice device);

    /**
     * 通道状态变更回调
     */
    void onChannelChanged(EarbudDevice device, EarbudDevice currentChannel);

    /**
     * 有配对设备的时候回调
     */
    void onPairStarted(EarbudDevice peerDevice, EarbudDevice earbuds);

    /**
     * Delivers a raw payload together with its command id; the bytes are passed as received.
     */
    void onDataReceived(EarbudDevice device, int cmd, byte[] byteData);

    /**
     * 响应命令结果
     *
     * @see EventMessage
     */
    void onResponse(EarbudDevice device, EventMessage resultMessage);
}

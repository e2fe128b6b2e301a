/*
 * Service that owns a PluginChannel and ties the channel's life to its own: starting and stopping
 * the service starts and stops the channel. Each raw byte payload it receives is parsed into a
 * CommandResponse and handed to that channel. create() wires it into the current device context
 * before starting it.
 */
package app.vivo;

import app.command.CommandParser;
import protocol.CommandResponse;
import app.device.DeviceContext;
import gaia.GaiaContext;
import app.ixdazo.Preconditions;
import app.service.BaseService;
import app.session.SessionContext;
import app.vendor.TransferListener;

public class VendorService extends BaseService {

    private PluginChannel pluginHandler = null;

    public VendorService(SessionContext sessionContext, TransferListener transferListener) {
        super(27, sessionContext);
        // The channel uses this service's vendor id as its channel number.
        this.pluginHandler = new PluginChannel(this.getVendorId(), sessionContext, transferListener);
    }

    public static VendorService create(TransferListener transferListener) {
        DeviceContext deviceContext = GaiaContext.getDeviceContext();
        SessionContext sessionContext = deviceContext.getSessionContext();
        VendorService vendorService = new VendorService(sessionContext, transferListener);
        deviceContext.registerService(vendorService);
        vendorService.start(1);
        return vendorService;
    }

    @Override
    protected void onStarted(int connectDes) {
        Preconditions.logMethod(true, "AcmeVendor", "onStarted");
        pluginHandler.start();
    }

    @Override
    protected void onStopped() {

        Preconditions.logMethod(true, "AcmeVendor", "onStopped");
        pluginHandler.stop();
    }

    @Override
    public void handleData(byte[] bytes) {
        Preconditions.logMethod(true, "AcmeVendor", "handleData");

        // Parsing happens here, so the channel only ever sees the parsed CommandResponse.
        CommandResponse response = CommandParser.parse(bytes);
        pluginHandler.handlePacket(response);
    }

    public PluginChannel getPluginHandler() {
        return pluginHandler;
    }


}

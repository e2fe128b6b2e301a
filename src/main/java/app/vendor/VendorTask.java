/*
 * Request that hands a command to the vendor's plugin handler along with the caller's callback,
 * and reports the error "no_vendor" when no vendor was given.
 */
package app.vendor;

import android.content.Context;

import app.vivo.VivoVendorService;

import protocol.CommandResponse;

import request.BaseRequest;
import request.RequestCallback;

public class VendorTask extends BaseRequest<Void, Void, String> {

    private RequestCallback<Void, Void, String> callback;
    private CommandResponse request;
    private VivoVendorService vendor;

    public VendorTask(VivoVendorService vendor, CommandResponse request, RequestCallback<Void, Void, String> callback) {
        super(callback);
        this.callback = callback;
        this.request = request;
        this.vendor = vendor;
    }

    @Override
    protected void finish() {

    }

    @Override
    public void start(Context finalContext) {
        if (vendor != null) {
            vendor.getPluginHandler().execute(request, callback);
            // Runs as soon as execute returns, so this task completes without waiting for the
            // command's response; that response goes to the callback passed to execute.
            complete(null);
        } else {
            error("no_vendor");
        }
    }
}

/*
 * Reacts to earbud command responses. The constructor registers the instance as a filter on the
 * command sender. For two command codes, accept launches a view intent on the translate deep link
 * with its first tab selected. Any other code returns false and leaves the response unclaimed.
 */
package bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.ixdazo.ByteCodec;
import app.util2.TwsLog;

import protocol.CommandResponse;

import command.CommandSender;

import callback.Filter;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;

public class BridgeManager implements Filter {
    private Context context;
    private CommandSender dispatcher;
    private VivoAdapterService adapterService;

    public BridgeManager(Context context, CommandSender dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.adapterService = VivoAdapterService.getInstance();
        // Registration comes last so every field is already assigned before the sender can call
        // accept.
        this.dispatcher.addFilter(this);
    }

    private void openTranslationTab(byte[] data) {
        // Payloads shorter than two bytes open nothing, because byte 1 is the status that gets
        // logged; accept still returns true for them.
        if (data.length >= 2) {
            TwsLog.debug("BridgeManager", "translation status = " + (int) data[1]);
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("agent://translate?which_tab=1"));
                // FLAG_ACTIVITY_NEW_TASK is required because the context may not
                // be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            } catch (Exception error) {
                // When no activity handles the deep link, the failure is logged instead of thrown,
                // so accept still completes and returns true.
                TwsLog.errorWithThrowable("BridgeManager", "Activity not found for tanslation mode", error);
            }
        }
    }

    @Override
    public boolean accept(CommandResponse response) {
        int command = response.getCommand();
        byte[] data = response.getData();
        TwsLog.info("BridgeManager", "handleEarbudResponse " + ByteCodec.toHexString(command));
        // only the translation commands are handled here
        if (command != 264 && command != 520) {
            return false;
        }
        openTranslationTab(data);
        return true;
    }
}

/*
 * start reads the whole firmware file into memory and hands it, with the adapter service's command
 * sender, to the shared UpgradeSession. That session later completes or fails this same request
 * object. start itself reports only the errors found before the session takes over.
 */
package request;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import app.util2.TwsLog;
import model.UpgradeOptions;

/**
 * Upgrades the connected earbud with the firmware file at the uri: completes when the earbud has
 * taken the new image, fails when the file can't be read, the link is down, an upgrade runs
 * already, or the upgrade ends in an error or an abort. Steps and progress reach the session's
 * UpgradeListeners.
 */
public class FileUpgradeRequest extends BaseRequest<Void, Void, Void> {
    private final Uri uri;
    private final UpgradeOptions options;

    public FileUpgradeRequest(Uri uri, UpgradeOptions options, RequestCallback<Void, Void, Void> callback) {
        super(callback);
        this.uri = uri;
        this.options = options;
    }

    @Override
    public void start(Context context) {
        byte[] file;
        // The file is read in 8192-byte chunks into a growing buffer. A null stream makes
        // input.read throw an unchecked exception, which reaches the same error path as an
        // IOException.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) >= 0) {
                bytes.write(buffer, 0, count);
            }
            file = bytes.toByteArray();
        } catch (IOException | RuntimeException e) {
            TwsLog.errorWithThrowable("FileUpgradeRequest", "can't read " + uri, e);
            error(null);
            return;
        }
        VivoAdapterService service = VivoAdapterService.getInstance();
        // An empty file, a missing service or a refusal by the session each end the request with
        // error. The session refuses when an upgrade already runs or the link is down.
        if (file.length == 0 || service == null
                || !UpgradeSession.getInstance().start(this, service.getCommandSender(), file, options)) {
            error(null);
        }
    }

    @Override
    protected void finish() {
    }
}

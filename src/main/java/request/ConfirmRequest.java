/*
 * Completes or fails at once inside start, depending on the shared UpgradeSession's answer. It
 * keeps no state of its own, so finish has nothing to release.
 */
package request;

import android.content.Context;

import install.CommitMode;
import model.DeviceConfirmation;

/**
 * Answers a confirmation that the earbud asked for during an upgrade, in the given commit mode:
 * completes once the answer is sent, fails when no such confirmation is pending.
 */
public class ConfirmRequest extends BaseRequest<Void, Void, Void> {
    private final DeviceConfirmation confirmation;
    private final CommitMode mode;

    public ConfirmRequest(DeviceConfirmation confirmation, CommitMode mode, RequestCallback<Void, Void, Void> callback) {
        super(callback);
        this.confirmation = confirmation;
        this.mode = mode;
    }

    @Override
    public void start(Context context) {
        // The session also returns false when the answer could not be sent, so a failed send ends
        // this request with error too.
        if (UpgradeSession.getInstance().confirm(confirmation, mode)) {
            complete(null);
        } else {
            error(null);
        }
    }

    @Override
    protected void finish() {
    }
}

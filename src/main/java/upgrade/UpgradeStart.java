/*
 * getResult builds a new InstallResult from the event type's value on every call, so two calls
 * give two distinct objects.
 */
package upgrade;

import install.InstallResult;
import model.UpgradeEventType;

/**
 * An upgrade start event; listeners treat it as the end of the previous run and read its result.
 */
public class UpgradeStart {
    private final UpgradeEventType type;

    public UpgradeStart(UpgradeEventType type) {
        this.type = type;
    }

    public InstallResult getResult() {
        return new InstallResult(type.getValue());
    }
}

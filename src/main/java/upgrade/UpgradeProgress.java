/*
 * An immutable value: each field is set once in the constructor and only read back. Which fields
 * carry meaning depends on infoType, yet the constructor takes all five and checks none, so unused
 * ones hold whatever the sender passed.
 */
package upgrade;

import model.DeviceConfirmation;
import ota.DeviceType;
import ota.UpgradeStep;

/**
 * One progress event of an earbud firmware upgrade: upload progress from a device, a step
 * change, or a confirmation the earbud asks for.
 */
public class UpgradeProgress {

    public enum InfoType {
        UPLOAD_PROGRESS,
        STATE,
        CONFIRMATION
    }

    private final InfoType infoType;
    private final UpgradeStep step;
    /**
     * No range is checked; the number is kept exactly as passed.
     */
    private final double progress;
    private final DeviceType deviceType;
    private final DeviceConfirmation confirmation;

    public UpgradeProgress(InfoType infoType, UpgradeStep step, double progress, DeviceType deviceType,
                           DeviceConfirmation confirmation) {
        this.infoType = infoType;
        this.step = step;
        this.progress = progress;
        this.deviceType = deviceType;
        this.confirmation = confirmation;
    }

    public InfoType getInfoType() {
        return infoType;
    }

    public UpgradeStep getStep() {
        return step;
    }

    /**
     * Reads the same field as getStep.
     */
    public UpgradeStep getState() {
        return step;
    }

    public double getProgress() {
        return progress;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public DeviceConfirmation getConfirmation() {
        return confirmation;
    }
}

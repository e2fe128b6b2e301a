/*
 * Gives the view models named data-binding property ids to pass to notifyPropertyChanged and use
 * in layouts. Every constant is read from the BindingVariables field of the same name, so the two
 * classes hold the same ints. The list does not cover every id: EarphoneInfo notifies testState,
 * leftEarbudConnected and adjustResult straight from BindingVariables.
 */
package initHelpers;

import app.resources2.BindingVariables;

/**
 * Data-binding property ids of the view models; the same id space as BindingVariables.
 */
public final class BindingIds {
    /**
     * Holds constants only, so no instance is made.
     */
    private BindingIds() {
    }

    /**
     * Because the value is the BindingVariables id, a view model may notify with either class's
     * constant and the same binding expressions refresh.
     */
    public static final int a2dpChecked = BindingVariables.a2dpChecked;
    public static final int address = BindingVariables.address;
    public static final int attr = BindingVariables.attr;
    public static final int audioEnabled = BindingVariables.audioEnabled;
    public static final int autoConnect = BindingVariables.autoConnect;
    public static final int busy = BindingVariables.busy;
    public static final int callEnabled = BindingVariables.callEnabled;
    public static final int capabilitySupported = BindingVariables.capabilitySupported;
    public static final int connected = BindingVariables.connected;
    public static final int deviceName = BindingVariables.deviceName;
    public static final int downloadProgress = BindingVariables.downloadProgress;
    public static final int errorCode = BindingVariables.errorCode;
    public static final int event = BindingVariables.event;
    public static final int firmwareVersion = BindingVariables.firmwareVersion;
    public static final int hfpChecked = BindingVariables.hfpChecked;
    public static final int hqChecked = BindingVariables.hqChecked;
    public static final int installProgress = BindingVariables.installProgress;
    public static final int leAudioChecked = BindingVariables.leAudioChecked;
    public static final int lowLatency = BindingVariables.lowLatency;
    public static final int mode = BindingVariables.mode;
    public static final int multipoint = BindingVariables.multipoint;
    public static final int newVersion = BindingVariables.newVersion;
    public static final int percent = BindingVariables.percent;
    public static final int pinned = BindingVariables.pinned;
    public static final int ready = BindingVariables.ready;
    public static final int retryCount = BindingVariables.retryCount;
    public static final int secondaryAttr = BindingVariables.secondaryAttr;
    public static final int serialNumber = BindingVariables.serialNumber;
    public static final int showAbsVolume = BindingVariables.showAbsVolume;
    public static final int stage = BindingVariables.stage;
    public static final int state = BindingVariables.state;
    public static final int stepIndex = BindingVariables.stepIndex;
    public static final int subtitle = BindingVariables.subtitle;
    public static final int title = BindingVariables.title;
    public static final int updateInfo = BindingVariables.updateInfo;
    public static final int updated = BindingVariables.updated;
    public static final int version = BindingVariables.version;
    /**
     * A name added to this list must also exist in BindingVariables, or the class will not
     * compile.
     */
    public static final int entry = BindingVariables.entry;
    public static final int enabled = BindingVariables.enabled;
    public static final int index = BindingVariables.index;
    public static final int maxSectionChartData = BindingVariables.maxSectionChartData;
    public static final int muted = BindingVariables.muted;
    public static final int playing = BindingVariables.playing;
    public static final int size = BindingVariables.size;
    public static final int target = BindingVariables.target;
}

/*
 * Declares the int ids, from 0 through 74, that data-binding observers compare against when a
 * property change is reported, plus alias names that reuse the same numbers. Every field is a
 * compile-time constant, so its value is copied into each class that reads it at compile time.
 * Changing a number here takes effect in a caller only after that caller is rebuilt.
 */
package app.resources2;

/**
 * Data-binding property ids (the BR ids): one id space for every observable property that the
 * bindings and view models name. 0 stands for "all properties", as in notifyChange(). A property
 * keeps one id under each name it is read by, so a change a view model reports under one name
 * reaches the observer that checks another (installProgress = G, mode = r, attr = F).
 */
public final class BindingVariables {
    /**
     * No instances; the class serves only as a namespace for constants.
     */
    private BindingVariables() {
    }

    public static final int _all = 0;
    /**
     * The real names get ids 1 to 74 in alphabetical order of the names, with no gaps. Inserting a
     * name in order would shift every id after it, so each id must stay matched with the one the
     * binding code uses.
     */
    public static final int a2dpChecked = 1;
    public static final int absVolumeChecked = 2;
    public static final int absVolumeVisible = 3;
    public static final int activity = 4;
    public static final int address = 5;
    public static final int adjustResult = 6;
    public static final int attr = 7;
    public static final int audioEnabled = 8;
    public static final int autoConnect = 9;
    public static final int busy = 10;
    public static final int callEnabled = 11;
    public static final int capabilitySupported = 12;
    public static final int checked = 13;
    public static final int connected = 14;
    public static final int deviceName = 15;
    public static final int downloadProgress = 16;
    public static final int earphoneInfo = 17;
    public static final int enabled = 18;
    public static final int entry = 19;
    public static final int errorCode = 20;
    public static final int event = 21;
    public static final int firmwareVersion = 22;
    public static final int hfpChecked = 23;
    public static final int hqChecked = 24;
    public static final int hqName = 25;
    public static final int hqVisible = 26;
    /**
     * The ids are plain ints, so a change reported as 35 equals both mode and r, and a check
     * against either name matches it.
     */
    public static final int index = 27;
    public static final int info = 28;
    public static final int installProgress = 29;
    public static final int leAudioChecked = 30;
    public static final int leftConnected = 31;
    public static final int leftEarbudConnected = 32;
    public static final int lowLatency = 33;
    public static final int maxSectionChartData = 34;
    public static final int mode = 35;
    public static final int model = 36;
    public static final int multipleA2dpChecked = 37;
    public static final int multipoint = 38;
    public static final int muted = 39;
    public static final int newVersion = 40;
    public static final int percent = 41;
    public static final int pinned = 42;
    public static final int playing = 43;
    public static final int preference = 44;
    public static final int primaryChecked = 45;
    public static final int primaryConnected = 46;
    public static final int primaryVisible = 47;
    public static final int ready = 48;
    public static final int retryCount = 49;
    public static final int rightConnected = 50;
    public static final int rightEarbudConnected = 51;
    public static final int secondaryAttr = 52;
    public static final int secondaryChecked = 53;
    public static final int secondaryConnected = 54;
    public static final int secondaryVisible = 55;
    public static final int serialNumber = 56;
    public static final int showAbsVolume = 57;
    public static final int size = 58;
    public static final int stage = 59;
    public static final int state = 60;
    public static final int stepIndex = 61;
    public static final int subtitle = 62;
    public static final int target = 63;
    public static final int tertiaryChecked = 64;
    public static final int tertiaryConnected = 65;
    public static final int tertiaryVisible = 66;
    public static final int testState = 67;
    public static final int title = 68;
    public static final int updated = 69;
    public static final int updateInfo = 70;
    public static final int version = 71;
    public static final int viewModel = 72;
    public static final int wearEarphoneInfo = 73;
    public static final int zentaBexEnabled = 74;

    /**
     * An alias is a constant with the same value, so one switch cannot list a name and its alias
     * as case labels: case connected and case CONNECTED are both 14 and would be a duplicate-label
     * compile error.
     */
    public static final int ALL = _all;
    public static final int CONNECTED = connected;
    public static final int EARPHONE_INFO = earphoneInfo;
    /**
     * F follows attr and G follows installProgress, so renumbering the original moves the alias
     * with it; no alias has a value of its own.
     */
    public static final int F = attr;
    public static final int G = installProgress;
    public static final int LEFT_CONNECTED = leftConnected;
    public static final int RIGHT_CONNECTED = rightConnected;
    public static final int WEAR_EARPHONE_INFO = wearEarphoneInfo;
    /**
     * all, ALL and _all are all 0, three names for the same id.
     */
    public static final int all = _all;
    /**
     * r is 35, the same as mode.
     */
    public static final int r = mode;
}

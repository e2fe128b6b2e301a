/*
 * Upgrade mode with a fixed int value (foreground 0, background 1), stored as an int in
 * InstallControlInfo; fromValue maps the int back and returns the caller's default for any other
 * number, e.g. 5.
 */
package app.upgrade;

public enum UpgradeMode {
    FOREGROUND(0), // 前台
    BACKGROUND(1); // 后台

    private final int mValue;

    private UpgradeMode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static UpgradeMode fromValue(int value, UpgradeMode defaultValue) {
        switch (value) {
            case 0:
                return FOREGROUND;
            case 1:
                return BACKGROUND;
            default:
                return defaultValue;
        }
    }
}

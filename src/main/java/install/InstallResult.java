/*
 * Holds an immutable pair of an error type and a device return code, each readable through several
 * getter names.
 */
package install;

/**
 * Outcome of a firmware install: an error type (see OtaManagerImpl.toUpgradeErrorCode) and, for
 * errors reported by the earbud, the device's own return code.
 */
public class InstallResult {
    private final int errorType;
    private final int returnCode;

    /**
     * Return code 0 for errors that do not come from the earbud.
     */
    public InstallResult(int errorType) {
        this(errorType, 0);
    }

    public InstallResult(int errorType, int returnCode) {
        this.errorType = errorType;
        this.returnCode = returnCode;
    }

    /**
     * getCode, getErrorType and getErrorCode all return errorType, and getReturnCode and
     * getErrorValue both return returnCode.
     */
    public int getCode() {
        return errorType;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorType;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public int getErrorValue() {
        return returnCode;
    }

    /**
     * Example: new InstallResult(2, 5) gives "InstallResult{errorType=2, returnCode=5}", and
     * toString returns the same text.
     */
    public String getDescription() {
        return "InstallResult{errorType=" + errorType + ", returnCode=" + returnCode + "}";
    }

    @Override
    public String toString() {
        return getDescription();
    }
}

/*
 * Holds an integer error code from the box upload and maps it to a text for logs: 5 is a refused
 * second start, 6 covers file problems, 14 to 18 name the failing stage or the timeout.
 */
package app.boxupdate;

public class BoxOtaError {
    private final int code;

    public BoxOtaError(int code) {
        this.code = code;
    }

    public String getDescription() {
        switch (code) {
            case 14:
                return "FILE_CREATE_ERROR_BOX";
            case 15:
                return "DATA_WRITE_ERROR_BOX";
            case 16:
                return "FILE_CLOSE_ERROR_BOX";
            case 17:
                return "FILE_VALIDATION_ERROR_BOX";
            case 18:
                return "UPGRADE_TIMEOUT_ERROR_BOX";
            case 5:
                return "Attempt to start an upgrade failed: an upgrade is already processing.";
            case 6:
                return "NO_FILE";
            // Any other code, including 0 or a negative one, gets this generic text.
            default:
                return "An error has occurred during the upgrade process.";
        }
    }
}

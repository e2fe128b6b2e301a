/*
 * Wraps an error code. fromCode makes a new instance on every call and equals is not overridden,
 * so two results for the same code are not equal.
 */
package packet;

/**
 * Error code carried at the start of an ERROR packet's payload.
 */
public final class ErrorType {
    private final int code;

    private ErrorType(int code) {
        this.code = code;
    }

    public static ErrorType fromCode(int code) {
        return new ErrorType(code);
    }

    @Override
    public String toString() {
        return "ErrorType{code=" + code + '}';
    }
}

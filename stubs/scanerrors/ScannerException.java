/* Stand-in for ML Kit's MlKitException: a message with an error code. */
package scanerrors;

public final class ScannerException extends Exception {
    public final int code;

    public ScannerException(String message, int code) {
        super(message);
        this.code = code;
    }
}

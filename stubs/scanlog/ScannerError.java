/* Stand-in for ML Kit's scanner error codes in its event log. */
package scanlog;

public enum ScannerError {
    UNKNOWN_ERROR, GOOGLE_PLAY_SERVICES_VERSION_TOO_OLD, LOW_MEMORY
}

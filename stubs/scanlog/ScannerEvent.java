/* Stand-in for ML Kit's scanner event kinds. */
package scanlog;

public enum ScannerEvent {
    ON_DEVICE_DOCUMENT_SCANNER_UI_CREATE
}

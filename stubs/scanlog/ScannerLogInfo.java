/* Stand-in for ML Kit's scanner log details. */
package scanlog;

public final class ScannerLogInfo {
    public final Object info;

    public ScannerLogInfo(Object info) {
        this.info = info;
    }
}

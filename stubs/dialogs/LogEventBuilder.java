/* Stand-in for ML Kit's log event builder. */
package dialogs;

public final class LogEventBuilder {
    public Object scannerInfo;
}

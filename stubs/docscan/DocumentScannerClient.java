/*
 * Stand-in for ML Kit's document scanner client (a device service): its options, session info,
 * event logger and loader settings, with the process-wide launch counters.
 */
package docscan;

import java.util.ArrayList;
import java.util.List;

import scanlog.ScannerError;
import scanoptions.ScannerOptions;

public final class DocumentScannerClient {
    public static boolean initialized;
    public static int requestCounter;

    public final ScannerOptions options;
    public final Object sessionInfo = Long.toHexString(System.nanoTime());
    public final Logger logger = new Logger();
    public final Object loaderConfig = "docscan";

    public DocumentScannerClient(ScannerOptions options) {
        this.options = options;
    }

    public void logFailure(ScannerError error, long elapsedRealtime, long currentTimeMillis) {
        logger.events.add(error);
    }

    /** Keeps the logged events in order; a device would send them to its event store. */
    public static final class Logger {
        public final List<Object> events = new ArrayList<>();

        public void log(Object event, Object kind) {
            events.add(kind);
        }
    }
}

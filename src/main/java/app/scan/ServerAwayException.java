/*
 * Thrown when the site reports that the computer page is away (closed), so callers can tell it
 * from other IOExceptions.
 */
package app.scan;

import java.io.IOException;

public final class ServerAwayException extends IOException {
    public ServerAwayException(String message) {
        super(message);
    }
}

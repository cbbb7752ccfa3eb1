/*
 * Marks a link the server reports as gone, so callers can catch it separately from other
 * IOExceptions.
 */
package app.scan;

import java.io.IOException;

/** Thrown when the server reports that the link is gone. */
public final class LinkEndedException extends IOException {
    public LinkEndedException(String message) {
        super(message);
    }
}

/* Stand-in for the event store's Clock. */
package clock;

public interface TimeSource {
    long getTime();
}

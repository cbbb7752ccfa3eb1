/* Stand-in for the event store's TransportContext: a backend with its priority. */
package route;

public final class Destination {
    public final String backendName;
    public final int priority;
    public final byte[] extras;

    public Destination(String backendName, int priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }
}

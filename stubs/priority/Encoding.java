/* Stand-in for the event store's payload encoding. */
package priority;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }
}

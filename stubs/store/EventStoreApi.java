/* Stand-in for the event store's interface. */
package store;

public interface EventStoreApi {
}

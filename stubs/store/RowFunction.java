/* Stand-in for the event store's cursor function. */
package store;

public interface RowFunction {
    Object apply(Object cursor);
}

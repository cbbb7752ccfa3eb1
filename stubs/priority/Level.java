/* Stand-in for the event store's delivery priorities. */
package priority;

public enum Level {
    DEFAULT, VERY_LOW, HIGHEST
}

/* Stand-in for a dependency injector's Provider. */
package inject;

public interface ValueProvider {
    Object get();
}

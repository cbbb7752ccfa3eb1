/* Stand-in for the event store's SynchronizationGuard.CriticalSection. */
package sync;

public interface GuardedAction {
    Object execute();
}

/* Stand-in for the event store's uploader: its store and the scheduler it hands work to. */
package scheduling;

import route.Destination;

public final class Uploader {
    public interface Scheduler {
        void schedule(Destination destination, int attempt, boolean force);
    }

    public final Object eventStore;
    public final Scheduler scheduler;

    public Uploader(Object eventStore, Scheduler scheduler) {
        this.eventStore = eventStore;
        this.scheduler = scheduler;
    }
}

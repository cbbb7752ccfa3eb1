/* Stand-in for the event store's clock provider. */
package timing;

import clock.TimeSource;
import inject.ValueProvider;

public final class ClockSupplier implements ValueProvider {
    public final TimeSource clock;

    public ClockSupplier(TimeSource clock) {
        this.clock = clock;
    }

    @Override
    public Object get() {
        return clock;
    }
}

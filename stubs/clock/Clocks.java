/* Stand-in for the event store's clock module: the default supplier gives the wall clock. */
package clock;

import timing.ClockSupplier;

public final class Clocks {
    public static final ClockSupplier defaultSupplier = new ClockSupplier(System::currentTimeMillis);

    private Clocks() {
    }
}

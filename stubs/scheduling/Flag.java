/* Stand-in for the scheduler's job conditions. */
package scheduling;

public enum Flag {
    NETWORK_UNMETERED, DEVICE_IDLE
}

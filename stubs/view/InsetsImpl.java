/* Stand-in for WindowInsetsCompat's implementation: whether the insets are consumed. */
package view;

public final class InsetsImpl {
    public final boolean consumed;

    public InsetsImpl(boolean consumed) {
        this.consumed = consumed;
    }

    public boolean isConsumed() {
        return consumed;
    }
}

/* Stand-in for AndroidX's WindowInsetsCompat: equal when the edges and consumption match. */
package view;

import java.util.Objects;

public final class Insets {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final InsetsImpl impl;

    public Insets(int left, int top, int right, int bottom, boolean consumed) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.impl = new InsetsImpl(consumed);
    }

    public int topInset() {
        return top;
    }

    @Override
    public boolean equals(Object o) {
        // Only the edges and the consumed flag are compared, while AndroidX also compares stable
        // insets and the display cutout.
        if (!(o instanceof Insets)) return false;
        Insets other = (Insets) o;
        return left == other.left && top == other.top && right == other.right
                && bottom == other.bottom && impl.isConsumed() == other.impl.isConsumed();
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, top, right, bottom, impl.isConsumed());
    }
}

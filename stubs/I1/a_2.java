/* Stand-in for ML Kit's Barcode: a.b holds the raw value's holder. */
package I1;

public final class a_2 {
    public final Source a;

    public a_2(String rawValue) {
        a = new Source(new N0.f6(rawValue));
    }

    public static final class Source {
        public final Object b;

        Source(Object b) {
            this.b = b;
        }
    }
}

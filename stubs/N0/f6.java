/* Stand-in for ML Kit's barcode parcel: c is the code's raw text. */
package N0;

public final class f6 {
    public final String c;

    public f6(String c) {
        this.c = c;
    }
}

/* Stand-in for ML Kit's code scanner options: the formats to read. */
package barcode;

public final class BarcodeOptions {
    public final int formats;

    public BarcodeOptions(int formats) {
        this.formats = formats;
    }
}

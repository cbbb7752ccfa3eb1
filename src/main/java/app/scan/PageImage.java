/* One JPEG picture for the PDF, with its pixel size. */
package app.scan;

public final class PageImage {
    public final byte[] jpeg;
    public final int width;
    public final int height;

    public PageImage(byte[] jpeg, int width, int height) {
        this.jpeg = jpeg;
        this.width = width;
        this.height = height;
    }
}

/*
 * Where one image of the PDF goes on a page, in points; y is measured from the top of the page.
 */
package app.scan;

public final class PagePlacement {
    public final int imageIndex;
    public final double x;
    public final double y;
    public final double width;
    public final double height;

    public PagePlacement(int imageIndex, double x, double y, double width, double height) {
        this.imageIndex = imageIndex;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}

/* Stand-in for Material's bottom sheet callback: the sheet it closes when swiped away. */
package sheets;

public final class SheetCallback {
    public final SheetDialog sheet;

    public SheetCallback(SheetDialog sheet) {
        this.sheet = sheet;
    }
}

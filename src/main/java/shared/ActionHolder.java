/*
 * Carries what a callback needs: the scanner log's event payload, or the activity and the result
 * sheet that the sheet's buttons act on.
 */
package shared;

public final class ActionHolder {
    public final Object payload;
    public final Object activity;
    public final Object sheet;
    public final int kind;

    public ActionHolder(Object payload) {
        this(payload, null, null, 0);
    }

    public ActionHolder(Object activity, Object sheet, int kind) {
        this(null, activity, sheet, kind);
    }

    private ActionHolder(Object payload, Object activity, Object sheet, int kind) {
        this.payload = payload;
        this.activity = activity;
        this.sheet = sheet;
        this.kind = kind;
    }
}

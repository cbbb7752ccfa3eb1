/* Stand-in for AndroidX's activity result contracts: 4 starts an IntentSender, 2 asks one permission. */
package androidx.fragment.app;

public final class D {
    public static final int PERMISSION = 2;
    public static final int INTENT_SENDER = 4;
    public final int kind;

    public D(int kind) {
        this.kind = kind;
    }
}

/* Stand-in for AndroidX's menu provider entry: a holds the provider that may take a menu click. */
package androidx.fragment.app;

public final class A_2 {
    public interface Provider {
        boolean o();
    }

    public final Provider a;

    public A_2(Provider a) {
        this.a = a;
    }
}

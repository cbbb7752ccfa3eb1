/* Stand-in for AndroidX's ActivityResult: a is the result code, b the data. */
package b;

import android.content.Intent;

public final class a_2 {
    public final int a;
    public final Intent b;

    public a_2(int a, Intent b) {
        this.a = a;
        this.b = b;
    }
}

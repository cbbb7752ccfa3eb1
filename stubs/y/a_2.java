/* Stand-in for AndroidX's AppCompatResources: a drawable by id. */
package y;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class a_2 {
    private a_2() {
    }

    public static Drawable b(Context context, int id) {
        return context.getDrawable(id);
    }
}

/* Stand-in for AndroidX's ContextCompat: checkSelfPermission asks the platform Context
   (stubs/, not the real library). */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

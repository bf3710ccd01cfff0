/* Stand-in for AndroidX's MultiDex: install does nothing, since the platform runtime loads every
   dex file of the app itself (stubs/, not the real library). */
package androidx.multidex;

import android.content.Context;

public class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}

/* Stand-in for AndroidX's FragmentManager: holds the platform android.app.FragmentManager of the
   activity that made it; the project calls no method on it (stubs/, not the real library). */
package androidx.fragment.app;

public class FragmentManager {

    private final android.app.FragmentManager platformManager;

    FragmentManager(android.app.FragmentManager platformManager) {
        this.platformManager = platformManager;
    }
}

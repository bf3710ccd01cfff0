/* Stand-in for AndroidX's FragmentActivity: a platform Activity whose support fragment manager
   wraps the platform getFragmentManager() (stubs/, not the real library). */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}

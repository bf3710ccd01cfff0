/*
 * Hides the navigation bar of a dialog's window. Each time the system UI visibility changes, it
 * reapplies a wider flag set that keeps the bars hidden and the layout stable.
 */
package app.auth;

import android.app.Dialog;
import android.os.Build;
import android.view.View;

public class ImmersiveUi {
	/**
	 * 设置沉浸模式
	 */
	public static void enableImmersiveMode(final Dialog dialog) {

		// This only does the first hide; the listener below then sets the full flag set after
		// every visibility change.
		dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		dialog.getWindow().getDecorView()
		        .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			        @Override
			        public void onSystemUiVisibilityChange(int visibility) {
				        int selector = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				                | View.SYSTEM_UI_FLAG_FULLSCREEN;
				        // Sticky immersive mode is used from KitKat on, while older versions fall
				        // back to low-profile, which dims the system bars instead of hiding them.
				        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					        selector |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				        } else {
					        selector |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
				        }
				        // 消除导航栏与没有隐藏NavigationBar的区别
				        selector |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				        dialog.getWindow().getDecorView().setSystemUiVisibility(selector);
			        }
		        });

	}
}

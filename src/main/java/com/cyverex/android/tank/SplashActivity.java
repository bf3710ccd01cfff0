/*
 * Splash screen that asks the shared permission checker to run its check and, on a result of 0,
 * opens the game activity after a short delay. Permission results reported to this activity are
 * passed on to the checker, which is how its listener learns the outcome.
 */
package com.cyverex.android.tank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyverex.gameapi.PermissionChecker;
import com.cyverex.gameapi.util.PermissionCheckListener;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PermissionChecker.instance().checkPermission(SplashActivity.this, new PermissionCheckListener() {
			@Override
			public void onChecked(int result) {
				// Any result other than 0 leaves the splash screen open with nothing further
				// scheduled.
				if(result == 0) {
					enterGame();
				}
			}
		});
	}
	
	private void enterGame() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, Tank.class);
				startActivity(intent);
				// No transition animation is played, and finishing removes the splash from the
				// back stack, so Back does not return to it.
				SplashActivity.this.overridePendingTransition(0, 0);
				SplashActivity.this.finish();
			}
		}, 100);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionChecker.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
}

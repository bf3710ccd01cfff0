package com.cyverex.gameapi.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle callbacks an RCocos2dxActivity passes on to the helper set as its rActivityDelegate.
 */
public interface RActivityDelegate {

	public void onCreate(Bundle savedInstanceState);

	public void onStart();

	public void onResume();

	public void onStop();

	public void onDestroy();

	public void onSaveInstanceState(Bundle outState);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

}

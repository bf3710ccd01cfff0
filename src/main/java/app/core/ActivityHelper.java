/*
 * Keeps an ordered list of live activities from the application's lifecycle callbacks, moving each
 * created or resumed activity to the end so the last entry is the one in front, and dropping
 * destroyed ones. Every access to the list is locked on the list itself. Separately it holds the
 * login activity, which binds and unbinds itself and is also cleared when that activity is
 * destroyed. release unregisters the callbacks and empties both.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.garnetix.utils.GarnetixString;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's started activities (the top one is current) and the bound login activity.
 */
public class ActivityHelper implements Application.ActivityLifecycleCallbacks {

	private final Application application;
	private final List<Activity> stack = new ArrayList<Activity>();
	private Activity loginActivity;

	/**
	 * Registering the callbacks here means they only fire from now on, so an activity passed in as
	 * the context is already created and would never reach onActivityCreated; it is added by hand.
	 */
	ActivityHelper(Context context) {
		application = (Application) context.getApplicationContext();
		application.registerActivityLifecycleCallbacks(this);
		if (context instanceof Activity) {
			stack.add((Activity) context);
		}
	}

	void release() {
		application.unregisterActivityLifecycleCallbacks(this);
		synchronized (stack) {
			stack.clear();
		}
		loginActivity = null;
	}

	/** The login activity binds itself while it lives. */
	public void bind(Activity activity) {
		loginActivity = activity;
	}

	public void unbind() {
		loginActivity = null;
	}

	public Activity getLoginActivity() {
		return loginActivity;
	}

	/** The top activity, or null when none is alive. */
	public Activity getCurrentActivity() {
		synchronized (stack) {
			return stack.isEmpty() ? null : stack.get(stack.size() - 1);
		}
	}

	public void finishActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/** Tells the user that the login failed, over the given activity; callable from any thread. */
	public void showLoginFailedDialog(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setMessage(GarnetixString.tp_token_invalid)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		synchronized (stack) {
			// Removing before adding keeps each activity in the list once and moves it to the top;
			// with [A, B], creating or resuming A gives [B, A].
			stack.remove(activity);
			stack.add(activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		synchronized (stack) {
			stack.remove(activity);
			stack.add(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		synchronized (stack) {
			stack.remove(activity);
		}
		// Compared by identity, so only the bound instance is cleared and no destroyed login
		// activity is kept.
		if (activity == loginActivity) {
			loginActivity = null;
		}
	}
}

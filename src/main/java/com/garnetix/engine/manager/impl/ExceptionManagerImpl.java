/*
 * A report is a map of the thread name and the full stack trace, and the auto-catch hook wraps
 * whatever default handler was in place when it was installed.
 */
package com.garnetix.engine.manager.impl;

import app.core.SdkCore;
import app.net.CrashUploadRequest;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garnetix.manager.ExceptionManager;
import com.garnetix.ui.ExceptionActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports throwables through CrashUploadRequest. With auto catch on, an uncaught exception is
 * reported, shown on ExceptionActivity, and then handed to the handler that was there before.
 */
public class ExceptionManagerImpl implements ExceptionManager {

	private Thread.UncaughtExceptionHandler previousHandler;

	@Override
	public void enableAutoCatchException() {
		// A non-null previousHandler makes a repeat call return at once without installing another
		// wrapper.
		if (previousHandler != null) {
			return;
		}
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable th) {
				// The report is sent before the activity launch and before the chained handler,
				// which may end the process.
				notifyException(thread, th);
				Context context = SdkCore.getInstance().getContext();
				Intent intent = new Intent(context, ExceptionActivity.class);
				// Needed because the SDK context need not be an Activity, and starting an activity
				// from a non-Activity context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// ExceptionActivity has to read this same "Exception" key to get the trace text.
				intent.putExtra("Exception", Log.getStackTraceString(th));
				context.startActivity(intent);
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, th);
				}
			}
		});
	}

	@Override
	public void notifyException(Thread thread, Throwable th) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("thread", thread.getName());
		params.put("exception", Log.getStackTraceString(th));
		new CrashUploadRequest(params).upload();
	}

	@Override
	public void notifyException(Throwable th) {
		// The report names the calling thread, which may not be the thread that threw.
		notifyException(Thread.currentThread(), th);
	}
}

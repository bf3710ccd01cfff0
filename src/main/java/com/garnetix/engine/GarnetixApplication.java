/*
 * Holds process-wide SDK state as the Android Application. onCreate sets a static self reference
 * and the activity list. Outside code sets the SdkCore controller and the GarnetixPlatform through
 * setters, and GarnetixPlatform.getApplication adds activities to the list. exit finishes every
 * recorded activity and then ends the process. attachBaseContext installs MultiDex before any
 * other lifecycle call, and dexTool can put a dex copied from assets ahead of the app's own
 * classes.
 */
package com.garnetix.engine;

import app.core.SdkCore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.multidex.MultiDex;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class GarnetixApplication extends Application {

	private SdkCore garnetixControllerInstance;

	private GarnetixPlatform garnetixPlatformInstance;

	/**
	 * Set only in onCreate, so GetApplication and getInstance return null until that has run.
	 */
	private static GarnetixApplication applicationInstance;

	/**
	 * Created in onCreate, so addActivity before that throws NullPointerException; no code in this
	 * class removes entries.
	 */
	private ArrayList<Activity> activityList;

	public static GarnetixApplication GetApplication() {
		return applicationInstance;
	}

	@Deprecated
	private void dexTool() {
		// files/dlibs/libs.apk holds the copied dex, and files/dlibs/opt is the optimized output
		// directory passed to DexClassLoader.
		File dexDir = new File(getFilesDir(), "dlibs");
		dexDir.mkdir();
		File dexFile = new File(dexDir, "libs.apk");
		File optimizedDir = new File(dexDir, "opt");
		optimizedDir.mkdir();

		try {
			InputStream dexAsset = this.getAssets().open("libs.dex");
			// The copy is rewritten only when the stored file's length differs from what the asset
			// stream reports as available, so an unchanged asset is not copied again.
			if (dexFile.length() != dexAsset.available()) {
				FileOutputStream fos = new FileOutputStream(dexFile);
				byte[] buf = new byte[1024 * 4];
				int len = 0;
				while ((len = dexAsset.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.close();
			}
			dexAsset.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		ClassLoader classLoader = this.getClassLoader();
		ApplicationInfo applicationInfo = this.getApplicationInfo();
		String libraryPath = Build.VERSION.SDK_INT > 8 ? applicationInfo.nativeLibraryDir : "/data/data/" + applicationInfo.packageName + "/lib/";
		// The new loader takes the app loader's current parent as its own parent, so it sits
		// between them in the delegation chain.
		DexClassLoader dexClassLoader = new DexClassLoader(dexFile.getAbsolutePath(), optimizedDir.getAbsolutePath(), libraryPath, classLoader
				.getParent());
		try {
			// Replacing the app loader's private parent field makes it delegate to the dex loader
			// first, so with parent-first delegation classes in libs.dex are found before the
			// app's own.
			Field parentField = ClassLoader.class.getDeclaredField("parent");
			parentField.setAccessible(true);
			parentField.set(classLoader, dexClassLoader);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void addActivity(Activity activity) {
		this.activityList.add(activity);
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes in secondary dex files are loadable by the time
		// onCreate or anything after it touches them.
		MultiDex.install(this);
	}

	/**
	 * 关闭所有的Activity
	 */
	public void exit() {
		try {
			// Any exception while finishing is printed, and the finally block still ends the
			// process with status 0.
			for (Activity activity : this.activityList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	public GarnetixApplication getInstance() {
		return applicationInstance;
	}

	public synchronized SdkCore getGarnetixControllerInstance() {
		return garnetixControllerInstance;
	}

	public GarnetixPlatform getGarnetixPlatformInstance() {
		return garnetixPlatformInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		applicationInstance = this; // 这个类继承自Application
		this.activityList = new ArrayList<>();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	public void setGarnetixControllerInstance(SdkCore controller) {
		this.garnetixControllerInstance = controller;
	}

	public void setGarnetixPlatformInstance(GarnetixPlatform platform) {
		this.garnetixPlatformInstance = platform;
	}

}

package com.cyverex.gameapi.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's <meta-data> entries from the manifest.
 */
public class RayMetaUtil {

	/**
	 * valueType names how the manifest stores the value ("int", "float", "boolean", anything else
	 * is read as a string); the value comes back as text, or null when the key is missing.
	 */
	public static String getMetaValue(Activity activity, String key, String valueType) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null || !metaData.containsKey(key)) {
				return null;
			}
			if ("int".equals(valueType)) {
				return String.valueOf(metaData.getInt(key));
			}
			if ("float".equals(valueType)) {
				return String.valueOf(metaData.getFloat(key));
			}
			if ("boolean".equals(valueType)) {
				return String.valueOf(metaData.getBoolean(key));
			}
			return metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}

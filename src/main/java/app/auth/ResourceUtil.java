package app.auth;

import android.content.Context;

public class ResourceUtil {
	public static int getResourceId(final Context context, final String name, final String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getDimenId(final Context context, final String name) {
		int id = getResourceId(context, name, "dimen");
		return id;
	}

	public static int getDrawableId(final Context context, final String name) {
		int id = getResourceId(context, name, "drawable");
		return id;
	}

	public static int getLayoutId(final Context context, final String name) {
		int id = getResourceId(context, name, "layout");
		return id;
	}

	public static int getStringId(final Context context, final String name) {
		int id = getResourceId(context, name, "string");
		return id;
	}

	public static int getStyleId(final Context context, final String name) {
		int id = getResourceId(context, name, "style");
		return id;
	}

	public static int getViewId(final Context context, final String name) {
		int id = getResourceId(context, name, "id");
		return id;
	}

	public static int getAnimId(final Context context, final String name) {
		int id = getResourceId(context, name, "anim");
		return id;
	}
}

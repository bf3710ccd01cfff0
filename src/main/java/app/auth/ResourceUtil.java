/*
 * Looks up resource ids by name at run time through Resources.getIdentifier, searching the
 * context's own package. Each typed helper passes a fixed resource type string to getResourceId.
 */
package app.auth;

import android.content.Context;

public class ResourceUtil {
	/**
	 * Returns 0 when no resource of that name and type exists, so callers should check the id
	 * before using it. For example, getLayoutId(ctx, "main") looks for layout "main".
	 */
	public static int getResourceId(final Context context, final String name, final String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getDimenId(final Context context, final String name) {
		return getResourceId(context, name, "dimen");
	}

	public static int getDrawableId(final Context context, final String name) {
		return getResourceId(context, name, "drawable");
	}

	public static int getLayoutId(final Context context, final String name) {
		return getResourceId(context, name, "layout");
	}

	public static int getStringId(final Context context, final String name) {
		return getResourceId(context, name, "string");
	}

	public static int getStyleId(final Context context, final String name) {
		return getResourceId(context, name, "style");
	}

	public static int getViewId(final Context context, final String name) {
		return getResourceId(context, name, "id");
	}

	public static int getAnimId(final Context context, final String name) {
		return getResourceId(context, name, "anim");
	}
}

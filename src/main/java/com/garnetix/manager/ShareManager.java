/*
 * Declares the sharing contract: a caller fills a mutable ShareRequest through its setters and
 * passes it to requestShare with an activity, a platform name and a ThiredPlatFormHandler. Two
 * more methods report which platform names are enabled, as a list or for one name.
 */
package com.garnetix.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.utils.NotProguard;

import java.util.List;

public interface ShareManager extends NotProguard {

	/**
	 * One share: message, link, caption, app name, description and an optional picture.
	 */
	public static class ShareRequest implements NotProguard {
		/**
		 * Every field starts null and changes only through its setter; nothing here checks or
		 * requires any of them.
		 */
		private String message;
		private String targetLink;
		private String caption;
		private String appName;
		private String description;
		private Bitmap pictureSource;

		/**
		 * A public static slot for one ShareRequest; it starts null, and any code can read or
		 * replace it.
		 */
		public static class ShareRequestHolder {
			public static ShareRequest instance;
		}

		public String getAppName() {
			return appName;
		}

		public String getCaption() {
			return caption;
		}

		public String getDescription() {
			return description;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Null when the share has no picture.
		 */
		public Bitmap getPictureSource() {
			return pictureSource;
		}

		public String getTargetLink() {
			return targetLink;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setTargetLink(String targetLink) {
			this.targetLink = targetLink;
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setPictureSource(Bitmap pictureSource) {
			this.pictureSource = pictureSource;
		}
	}

	void requestShare(Activity activity, String platformName,
                      ShareRequest shareRequest, ThiredPlatFormHandler handler);

	List<String> getEnabledPlatformNames();

	boolean isPlatformEnabled(String platformName);

}

/*
 * Contract for sending an invitation through a named platform and for asking which platform names
 * are enabled. The nested InviteRequest is a mutable bean with message, link, caption, share mode
 * and extra parameters. It goes to requestInvite together with the InviteHandler that receives the
 * result.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.InviteHandler;
import com.garnetix.utils.NotProguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface InviteManager extends NotProguard {
	
	public static class InviteRequest implements NotProguard {
		/**
		 * Intended values for shareMode; setShareMode accepts any int, and the field defaults to
		 * 0, NORMAL.
		 */
		public static final int NORMAL  = 0;
		public static final int INVITE_FRIEND  = 1;
		
		private String message;
		private String targetLink;
		private String caption;
		private int shareMode;
		/**
		 * Starts as an empty map, but setExtraParams may replace it with any map, null included.
		 */
		private Map<String, String> extraParams = new HashMap<String, String>();
		
		/**
		 * Public static slot for a shared request; it starts null and this type never assigns it.
		 */
		public static class InviteRequestHolder {
			public static InviteRequest instance;
		}
		
		public Map<String, String> getExtraParams() {
			return extraParams;
		}

		public String getMessage() {
			return message;
		}

		public String getTargetLink() {
			return targetLink;
		}
		
		public String getCaption() {
			return caption;
		}
		
		public int getShareMode() {
			return shareMode;
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public void setExtraParams(Map<String, String> extraParams) {
			this.extraParams = extraParams;
		}
		
		public void setMessage(String message) {
			this.message = message;
		}

		public void setTargetLink(String targetLink) {
			this.targetLink = targetLink;
		}

		public void setShareMode(int shareMode) {
			this.shareMode = shareMode;
		}
	}
	
	void requestInvite(Activity activity, String PlatformName,
                       InviteRequest inviteRequest, InviteHandler handler);

	List<String> getEnabledPlatformNames();

	boolean isPlatformEnabled(String platformName);

}

/*
 * Carries an authorization outcome: an int code meant to match SUCCESS, ERROR or CANCEL, plus a
 * platform name, an access token and parameters. The constructor sets all four once and checks
 * none of them; there are no setters.
 */
package com.garnetix.event.exevent;

import com.garnetix.event.Event;

import java.util.Map;

public final class AuthorizeEvent implements Event {
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int CANCEL = 2;
	
	private int type;
	private String platformName;
	private String accessToken;
	private Map<String, String> paramMap;
	
	
	public AuthorizeEvent(int type, String platformName, String accessToken, Map<String, String> paramMap) {
		this.type = type;
		this.platformName = platformName;
		this.accessToken = accessToken;
		// Keeps the caller's map reference, not a copy.
		this.paramMap = paramMap;
	}


	public String getAccessToken() {
		return accessToken;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public String getPlatformName() {
		return platformName;
	}


	public int getType() {
		return type;
	}
}

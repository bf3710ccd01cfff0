/*
 * Contract for sending game-progress reports. Most methods take the current Activity and a string
 * parameter map, and two take only the Activity. requestAdditional returns nothing and instead
 * takes an AdditionalHandler, whose callbacks fire when an AdditionalEvent reaches it.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.utils.NotProguard;

import java.util.Map;

public interface AdditionalManager extends NotProguard {
	void firstPurchaseTime(Activity activity, Map<String, String> params);
	void firstPurchaseUserInfo(Activity activity, Map<String, String> params);
	void userLevelTrack(Activity activity, Map<String, String> params);
	void achievedLevelTrack(Activity activity, Map<String, String> params);
	void commandLevelTrack(Activity activity, Map<String, String> params);
	void userGroupMissionTimesTrack(Activity activity, Map<String, String> params);
	void userFirstGroupMissionTrack(Activity activity, Map<String, String> params);
	void completedTutorial(Activity activity);

	void completedStory(Activity activity);
    void requestAdditional(Activity activity, AdditionalHandler handler);
    
}

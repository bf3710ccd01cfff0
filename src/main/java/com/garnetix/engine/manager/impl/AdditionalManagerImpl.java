/*
 * Forwards game milestone reports to the SDK track manager as tagged events, and fetches extra
 * user info on a background thread. Most report methods pass the caller's map to the private track
 * helper, which attaches it to a TrackParams under a fixed tag. The level methods first parse a
 * number from the map and send some tags only for particular values. requestAdditional picks a
 * user id, requests user info and posts the outcome as an AdditionalEvent on the SDK event bus,
 * where the given handler is registered.
 */
package com.garnetix.engine.manager.impl;

import app.login.api.LoginSession;
import app.core.SdkCore;
import app.net.ApiCallback;

import android.app.Activity;
import android.util.Log;

import com.garnetix.event.AdditionalEvent;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.TrackManager;

import java.util.Map;

public class AdditionalManagerImpl implements AdditionalManager {

	/**
	 * 首次购买事件上报
	 */
	@Override
	public void firstPurchaseTime(Activity activity, Map<String, String> params) {
		track(params, "FIRST_PURCHASE_TIME");
	}

	/**
	 * 首次购买用户信息上报
	 */
	@Override
	public void firstPurchaseUserInfo(Activity activity,
			Map<String, String> params) {
		track(params, "FIRST_PURCHASE_USERINFO");
	}

	/**
	 * 指令等级上报，等级为7时上报
	 */
	@Override
	public void commandLevelTrack(Activity activity, Map<String, String> params) {
		if (params != null) {
			String commandLevel = params.get("command_level");
			if (commandLevel != null) {
				// Integer.parseInt throws NumberFormatException for a non-numeric value, and that
				// exception reaches the caller; a missing key only skips the report.
				int mCommandLevel = Integer.parseInt(commandLevel);
				Log.e("tag", " Nuvio commandLevelTrack===> " + mCommandLevel);
				// Only exactly 7 sends an event: "7" sends COMMAND_LEVEL_EIGHT, while "6" or "8"
				// send nothing.
				if (mCommandLevel == 7) {
					track(params, "COMMAND_LEVEL_EIGHT");
				}
			}
		}
	}

	/**
	 * 用户等级上报
	 */
	@Override
	public void userLevelTrack(Activity activity, Map<String, String> params) {
		if (params != null) {
			String userLevel = params.get("user_level");
			if (userLevel != null) {
				int mUserLevel = Integer.parseInt(userLevel);
				Log.e("tag", " Nuvio userLevelTrack===> " + mUserLevel);
				// Every parsed level first sends the generic user_level_tag, and the switch may
				// add a second event with the same map, so level 3 yields two events.
				track(params, "user_level_tag");
				switchUserLevelTrack(params, mUserLevel);
			}
		}
	}

	/**
	 * 用户等级达到3、7、10、11、15级时上报
	 */
	private void switchUserLevelTrack(Map<String, String> params, int userLevel) {
		// Levels other than 3, 7, 10, 11 and 15 reach default and send nothing beyond the generic
		// tag.
		switch (userLevel) {
		case 3:
			track(params, "user_level_three");
			break;
		case 7:
			track(params, "USER_LEVEL_SEVEN");
			break;
		case 10:
			track(params, "user_level_ten");

			break;
		case 11:
			track(params, "USER_LEVEL_ELEVEN");
			break;
		case 15:
			track(params, "user_level_fifteen");
			break;
		default:
			break;
		}
	}

	@Override
	public void completedTutorial(Activity activity) {
		// These two events carry only the tag and no params, so unlike the map-based reports they
		// are sent without any null check.
		TrackManager.TrackParams params = new TrackManager.TrackParams("COMPLETED_TUTORIAL");
		SdkCore.getInstance().getTrackManager().trackEvent(params);
	}

	@Override
	public void completedStory(Activity activity) {
		TrackManager.TrackParams params = new TrackManager.TrackParams(
				"completed_story_tag");
		SdkCore.getInstance().getTrackManager().trackEvent(params);
	}

	/**
	 * 用户首次组队任务上报
	 */
	@Override
	public void userFirstGroupMissionTrack(Activity activity,
			Map<String, String> params) {
		track(params, "user_first_group_mission_tag");
	}

	/**
	 * 用户组队任务次数上报
	 */
	@Override
	public void userGroupMissionTimesTrack(Activity activity,
			Map<String, String> params) {
		track(params, "user_group_mission_times_tag");
	}

	/**
	 * 达到80级时上报
	 */
	@Override
	public void achievedLevelTrack(Activity activity,
			Map<String, String> params) {
		if (params != null) {
			String achievedLevel = params.get("achieved_level");
			if (achievedLevel != null) {
				int mAchievedLevel = Integer.parseInt(achievedLevel);
				Log.e("tag", " Nuvio achievedLevelTrack===> " + mAchievedLevel);
				// Only exactly 80 sends the event: "80" sends ACHIEVED_LEVEL_EIGHTY, while "79" or
				// "81" send nothing.
				if (mAchievedLevel == 80) {
					track(params, "ACHIEVED_LEVEL_EIGHTY");
				}
			}
		}
	}

	/**
	 * Shared sink for the map-based reports: a null map drops the report with no event, and the
	 * caller's map object is attached as given.
	 */
	private void track(Map<String, String> params, String tag) {
		if (params != null) {
			TrackManager.TrackParams trackParams = new TrackManager.TrackParams(tag);
			trackParams.setParams(params);
			SdkCore.getInstance().getTrackManager().trackEvent(trackParams);
		}
	}

	@Override
	public void requestAdditional(Activity activity,
			final AdditionalHandler handler) {

		new Thread() {
			@Override
			public void run() {
				// "0" marks "no id yet": the store's current user is tried first, then the login
				// session, and an empty session id is turned back into "0" before the request.
				String userId = "0";

				if (SdkCore.getInstance() != null
						&& SdkCore.getInstance().getUserStore() != null
						&& SdkCore.getInstance().getUserStore().getCurrentUser() != null) {
					userId = SdkCore.getInstance().getUserStore().getCurrentUser()
							.getUserId();
				}

				if (userId.equals("0")) {
					// Unlike the user-store chain above, there is no null check here, so
					// getLoginSession must return a session.
					LoginSession loginSession = SdkCore.getInstance()
							.getLoginSession();
					userId = loginSession.getUserId();
				}

				if (userId.equals("")) {
					userId = "0";
				}

				// The result reaches callers only as an event: status 2 with the failure message,
				// or status 0 with the raw response value.
				new ApiCallback() {
					@Override
					public void onRequestFailed(int code, String message) {
						SdkCore.getInstance()
								.getEventBus()
								.post(new AdditionalEvent(
										2,
										message));
					}

					@Override
					public void onRequestSuccess(String value) {
						SdkCore.getInstance()
								.getEventBus()
								.post(new AdditionalEvent(
										0,
										value));
					}

				}.requestUserInfo(userId);
			};
		}.start();

		// The handler receives the result through its bus registration, not a direct callback;
		// with a null handler the event is still posted, but nothing is registered here.
		if (handler != null) {
			SdkCore.getInstance().getEventBus().register(handler);
		}
	}

}

/*
 * Tracking module contract that joins Module, Tracker and NotProguard and fixes shared string
 * constants: event names such as LOGIN or CREATE_ORDER, parameter keys, tags and level-milestone
 * names. The nested TrackParams bundles one event's type, name and string map, and addParam builds
 * the map by chaining.
 */
package com.garnetix.manager;

import app.login.api.Module;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.track.Tracker;
import com.garnetix.utils.NotProguard;

import java.util.HashMap;
import java.util.Map;

public interface TrackManager extends Module, Tracker, NotProguard {
	/**
	 * Event type names; each value equals its constant name, CANCLE spelling included.
	 */
	public static final String LOGIN = "LOGIN";
	public static final String REGISTER = "REGISTER";
	
	public static final String CREATE_ORDER = "CREATE_ORDER";
	public static final String FINISH_ORDER = "FINISH_ORDER";
	public static final String VERIFIED_ORDER = "VERIFIED_ORDER";
	public static final String CANCLE_ORDER = "CANCLE_ORDER";
	public static final String LOGIN_TP = "LOGIN_TP";
	public static final String OPEN = "OPEN";
	public static final String FIRST_PURCHASE_TIME = "FIRST_PURCHASE_TIME";
	public static final String FIRST_PURCHASE_USERINFO = "FIRST_PURCHASE_USERINFO";
	public static final String COMPLETED_TUTORIAL = "COMPLETED_TUTORIAL";
	/**
	 * Parameter keys. Most values match the constant name, but current holds "currency" and
	 * teamCount holds "count", so use the value when reading data back.
	 */
	public static final String user_level = "user_level";
	public static final String time= "time";
	public static final String epidemicState = "epidemicState";
	public static final String amount_money = "amount_money";
	public static final String current = "currency";
	public static final String teamCount = "count";
	public static final String power = "power";
	public static final String petriDishLevel = "petriDishLevel";
	public static final String legion_state = "legion_state";
	public static final String achieved_level = "achieved_level";
	public static final String command_level = "command_level";
	public static final String isPaid = "isPaid";

	public static final String COMPLETED_STORY_TAG = "completed_story_tag";
	public static final String USER_LEVEL_TAG = "user_level_tag";

	/**
	 * Milestone names mix case: the first four values are upper-case and the last three
	 * lower-case, so compare against the exact string.
	 */
	public static final String ACHIEVED_LEVEL_EIGHTY = "ACHIEVED_LEVEL_EIGHTY";
	public static final String USER_LEVEL_SEVEN = "USER_LEVEL_SEVEN";
	public static final String COMMAND_LEVEL_EIGHT = "COMMAND_LEVEL_EIGHT";
	public static final String USER_LEVEL_ELEVEN = "USER_LEVEL_ELEVEN";
	public static final String USER_LEVEL_TEN = "user_level_ten";
	public static final String USER_LEVEL_FIFTEEN = "user_level_fifteen";
	public static final String USER_LEVEL_THREE = "user_level_three";
	
	public static final String USER_GROUP_MISSION_TIMES_TAG = "user_group_mission_times_tag";
	public static final String USER_FIRST_GROUP_MISSION_TAG = "user_first_group_mission_tag";

	/**
	 * Overrides of a supertype's lifecycle methods; init receives the run configuration.
	 */
	@Override
	void init(GarnetixRunConfig config);

	@Override
	void release();
	
	/**
	 * Mutable holder for one tracked event; its fields are public, so the getters and direct field
	 * access read the same values.
	 */
	public static final class TrackParams {
		public String type;
		public String name;
		/**
		 * Starts empty, and setParams ignores null, so it stays non-null unless the public field
		 * is reassigned directly.
		 */
		public Map<String, String> params = new HashMap<String, String>();

		public TrackParams() {
		}
		
		/**
		 * Chains to the no-argument constructor, so the empty map still exists.
		 */
		public TrackParams(String type) {
			this();
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public Map<String, String> getParams() {
			return params;
		}

		public String getType() {
			return type;
		}
		
		/**
		 * Returns the same map as getParams under a second name.
		 */
		public Map<String, String> getParamMap() {
			return params;
		}
		
		/**
		 * A null argument keeps the current map; otherwise the caller's map is used as is, not
		 * copied.
		 */
		public void setParams(Map<String, String> paramsMap){
			if(paramsMap != null)
				this.params = paramsMap;
		}
		/**
		 * Returns this for chaining. For example, new TrackParams(LOGIN).addParam(time,
		 * "1").addParam(power, "2") leaves two entries; repeating a key overwrites its value.
		 */
		public TrackParams addParam(String key, String value){
			this.params.put(key, value);
			return this;
		}
	}
	
}

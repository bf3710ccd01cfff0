/*
 * Holds the SDK's run settings: app credentials, channel, flags, screen orientation, third-party
 * platform and tracker entries, and free-form extra attributes. The public constructor and setters
 * fill it, or initFromXML does so by streaming an XML asset through a pull parser and mapping tags
 * and attributes into fields. The Context is transient, so a deserialized copy has a null Context.
 * GarnetixPlatform reads extraSDK and checkVersion from it during init.
 */
package com.garnetix.engine;

import app.user.model.TrackerConfig;
import app.auth.Logger;

import android.content.Context;

import com.garnetix.engine.thirdplatform.ThirdPlatformConfig;
import com.garnetix.utils.NotProguard;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class GarnetixRunConfig implements NotProguard, Serializable {

	/**
	 * These values are stored in screenOrientation. initFromXML maps LANDSCAPE and PORTRAIT
	 * case-insensitively, and any other value to AUTO.
	 */
	public static final int SCREEN_ORIENTATION_AUTO = 0;

	public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;

	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

	private static final long serialVersionUID = 1L;

	private String appId;

	private String appKey;

	private String channelId;

	private transient Context context;

	private String sdk_version;

	private boolean checkVersion;

	private boolean debug;

	private boolean switchuser;

	private boolean register;

	// 游戏语言
	private Locale locale;

	/**
	 * No member of this class assigns locale, so getLocale returns its default null.
	 */
	private List<ThirdPlatformConfig> thirdPlatformList;

	/**
	 * Receives every RunConfig attribute that has no named field, such as extraSDK; a later put of
	 * the same key overwrites the earlier one.
	 */
	private Map<String, String> extraAttrMap;

	private List<TrackerConfig> trackerList;

	private int screenOrientation = SCREEN_ORIENTATION_AUTO;

	/**
	 * Used by initFromXML. Unlike the public constructor, it leaves debug and switchuser false
	 * until the XML sets them.
	 */
	private GarnetixRunConfig(Context context) {
		this.context = context;
		thirdPlatformList = new ArrayList<ThirdPlatformConfig>();
		trackerList = new ArrayList<TrackerConfig>();
		extraAttrMap = new HashMap<String, String>();
	}

	public GarnetixRunConfig(Context context, String appId, String appKey, String channelId) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
		thirdPlatformList = new ArrayList<ThirdPlatformConfig>();
		trackerList = new ArrayList<TrackerConfig>();
		extraAttrMap = new HashMap<String, String>();
		// The public constructor defaults switchuser to true, and checkVersion stays false.
		this.debug = false;
		this.switchuser = true;
	}

	/**
	 * 初始化运行配置
	 * 
	 * @return GarnetixRunConfig实例
	 */
	public static GarnetixRunConfig initFromXML(Context context) {
		return initFromXML(context, "GarnetixSDK.xml");
	}

	/**
	 * @return GarnetixRunConfig实例
	 */
	public static GarnetixRunConfig initFromXML(Context context, String xmlName) {
		InputStream in = null;
		try {
			GarnetixRunConfig config = new GarnetixRunConfig(context);
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser tParser = pullParserFactory.newPullParser();
			// The stream is assigned inline so the finally block can close it even when parsing
			// fails.
			tParser.setInput(in = context.getAssets().open(xmlName), "UTF-8");
			int event = tParser.getEventType();
			boolean isThirdPlatformSection = false;
			boolean isTrackerSection = false;

			// event is refreshed at the top of each pass and next is called at the bottom, so the
			// pass that sees END_DOCUMENT still runs once, matching no case, before the loop ends.
			while (event != XmlPullParser.END_DOCUMENT) {
				event = tParser.getEventType();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// The boolean attributes use Boolean.parseBoolean, so any value other than a
					// case-insensitive true gives false.
					if (tParser.getName().equals("RunConfig")) {
						int attrCount = tParser.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = tParser.getAttributeName(i);
							String attrValue = tParser.getAttributeValue(i);
							if ("appId".equals(attrName)) {
								config.appId = attrValue;
							} else if ("appKey".equals(attrName)) {
								config.appKey = attrValue;
							} else if ("channelId".equals(attrName)) {
								config.channelId = attrValue;
							} else if ("sdkversion".equals(attrName)) {
								config.sdk_version = attrValue;
							} else if ("checkVersion".equals(attrName)) {
								config.checkVersion = Boolean.parseBoolean(attrValue);
							} else if ("debug".equals(attrName)) {
								config.debug = Boolean.parseBoolean(attrValue);
							} else if ("switchuser".equals(attrName)) {
								config.switchuser = Boolean.parseBoolean(attrValue);
							} else if ("screenOrientation".equals(attrName)) {
								if ("LANDSCAPE".equalsIgnoreCase(attrValue)) {
									config.screenOrientation = SCREEN_ORIENTATION_LANDSCAPE;
								} else if ("PORTRAIT".equalsIgnoreCase(attrValue)) {
									config.screenOrientation = SCREEN_ORIENTATION_PORTRAIT;
								} else {
									config.screenOrientation = SCREEN_ORIENTATION_AUTO;
								}
							} else {
								config.extraAttrMap.put(attrName, attrValue);
							}
						}
					} else if ("ThirdPlatform".equals(tParser.getName())) {
						isThirdPlatformSection = true;
					} else if ("Tracker".equals(tParser.getName())) {
						isTrackerSection = true;
					} else {
						// Inside a section each start tag is one entry named by its tag. For
						// example, Foo with enabled="true" and key="v" adds entry Foo with map
						// {key=v}. Entries without enabled=true are dropped, and enabled itself
						// never goes into the map.
						if (isThirdPlatformSection) {
							Map<String, String> sdkParamMap = new HashMap<String, String>();
							int attrCount = tParser.getAttributeCount();
							boolean enable = false;
							for (int i = 0; i < attrCount; i++) {
								String attrName = tParser.getAttributeName(i);
								String attrValue = tParser.getAttributeValue(i);
								if ("enabled".equals(attrName)) {
									enable = Boolean.parseBoolean(attrValue);
								} else {
									sdkParamMap.put(attrName, attrValue);
								}
							}
							if (enable) {
								config.addThirdPlatformSupport(tParser.getName(), sdkParamMap);
							}
						}
						// The two flags are checked independently, so a tag inside both sections
						// would be added to both lists.
						if (isTrackerSection) {
							Map<String, String> sdkParamMap = new HashMap<String, String>();
							int attrCount = tParser.getAttributeCount();
							boolean enable = false;
							for (int i = 0; i < attrCount; i++) {
								String attrName = tParser.getAttributeName(i);
								String attrValue = tParser.getAttributeValue(i);
								if ("enabled".equals(attrName)) {
									enable = Boolean.parseBoolean(attrValue);
								} else {
									sdkParamMap.put(attrName, attrValue);
								}
							}
							if (enable) {
								config.getTrackerList().add(new TrackerConfig(tParser.getName(), sdkParamMap));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A section closes on its own end tag, so later sibling tags are no longer
					// treated as entries.
					if ("ThirdPlatform".equals(tParser.getName())) {
						isThirdPlatformSection = false;
					}
					if ("Tracker".equals(tParser.getName())) {
						isTrackerSection = false;
					}
					break;
				}
				tParser.next();
			}
			return config;
		} catch (Exception e) {
			Logger.logException(e);
			// Any parse or I/O failure, including a missing asset, becomes this RuntimeException,
			// and the cause is only logged.
			throw new RuntimeException("Cannot init RunConfig from XML.");
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * 只添加第三方平台
	 * 
	 * @param name
	 *            要添加的第三平台名
	 */
	public void addThirdPlatformSupport(String name) {
		addThirdPlatformSupport(name, null);
	}

	/**
	 * 添加第三方平台
	 * 
	 * @param name
	 *            第三方平台名称
	 * @param ent_config
	 *            第三方平台配置参数
	 */
	public void addThirdPlatformSupport(String name, Map<String, String> ent_config) {
		// Entries are appended with no duplicate check, and ent_config is null when the
		// one-argument overload is used.
		thirdPlatformList.add(new ThirdPlatformConfig(name, ent_config));
	}

	public boolean enableCheckVersion() {
		return checkVersion;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public Context getContext() {
		return context;
	}

	public String getExtraAttribute(String key) {
		// Returns null for an absent key; GarnetixPlatform.init treats that the same as a blank
		// value.
		return extraAttrMap.get(key);
	}

	public Map<String, String> getExtraAttributeMap() {
		// Returns the live map, so changes made by the caller alter this config.
		return extraAttrMap;
	}

	public Locale getLocale() {
		return locale;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public String getSdk_version() {
		return sdk_version;
	}

	public List<ThirdPlatformConfig> getThirdPlatformList() {
		return thirdPlatformList;
	}

	public List<TrackerConfig> getTrackerList() {
		// initFromXML adds tracker entries through this getter, which returns the live list.
		return trackerList;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isRegister() {
		return register;
	}

	public boolean isSwitchuser() {
		return switchuser;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setCheckVersion(boolean checkVersion) {
		this.checkVersion = checkVersion;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setExtraAttribute(String key, String value) {
		this.extraAttrMap.put(key, value);
	}

	public void setRegister(boolean isRegister) {
		this.register = isRegister;
	}

	public void setScreenOrientation(int screenOrientation) {
		// Any int is stored as given; the parser produces only the three SCREEN_ORIENTATION_
		// constants.
		this.screenOrientation = screenOrientation;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public void setSwitchuser(boolean switchuser) {
		this.switchuser = switchuser;
	}

}

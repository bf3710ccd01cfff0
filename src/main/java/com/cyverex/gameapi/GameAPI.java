/*
 * Bridges a Cocos2d-x game's native code and a pluggable PlatformService on Android. The game
 * calls apiCall with a numeric action type and JSON text. The switch parses the JSON and routes
 * the action to the platform, the payment manager, the Facebook helper or local device queries,
 * then returns a string result at once. Later results go back through outputResponse: to an
 * ActionListener if one is given, otherwise to native code queued on the GL thread through
 * apiResponse. setup must run first, because it stores the activity, loads the XML config that
 * every platform-name check reads, and installs the shared static platform service.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.cyverex.adapter.cocos2dx.RCocos2dxActivity;
import com.cyverex.facebook.FBHelper;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.RayMetaUtil;
import com.cyverex.gameapi.util.StoreItem;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GameAPI {

	//for BDPush
	public static String BDPushKeyName = "BDPush_api_key";
	public static String BDPushPower = "BDPushPower";
	/**
	 * Gate for the exit action 14: while false, onExit returns "" without doing anything. Action
	 * 9006 sets it back to true.
	 */
	public static boolean checkIfCanClickRet = true;

	/**
	 * Sends a response to the game on the GL thread.
	 */
	public static void apiResponse(int actionType,String dataJSON){
		// queueEvent runs the runnable on the GL render thread, so native code gets the response
		// on the thread that owns the game's GL context rather than on the thread that produced
		// it.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new RRunnable(actionType, dataJSON));

	}
	/**
	 * Captures the action type and payload so they can be handed to native code later, when the GL
	 * thread runs it.
	 */
	public static class RRunnable implements Runnable {
		public int _actionType;
		public String _dataJSON;
		public RRunnable(int actionType, String dataJSON) {
			_actionType = actionType;
			_dataJSON = dataJSON;
		}

		@Override
		public void run() {
			// Only Errors are caught, such as a failed native link. A missing native delivery is
			// then printed instead of ending the GL thread, while RuntimeExceptions still
			// propagate.
			try {
				apiResponseToGame(_actionType, _dataJSON);
			} catch (Error e) {
				System.out.println("~~~~~~~~~~~~~~"+e.getMessage());
			}
		};
	}

	/**
	 * Order matters here. parent must be set before initConfig, which reads assets through it, and
	 * the config must be loaded before the platform lookup reads the SDK name from it.
	 * PaymentManager gets the same platform so purchases reach it.
	 */
	public static void setup(Activity parent, ActionListener actionListener) {
		GameAPI.parent = parent;
		initConfig();
		platformAPI = getPlatformService(null);
		if (platformAPI != null) {
			platformAPI.setup(parent, actionListener);
			PaymentManager.instance().platform = platformAPI;
		}
	}
	/**
	 * Same steps as the other setup, but the caller supplies the platform. A null platform leaves
	 * PaymentManager's platform as it was.
	 */
	public static void setup(Activity parent, PlatformService platform, ActionListener actionListener) {
		GameAPI.parent = parent;
		initConfig();
		GameAPI.platformAPI = platform;
		if (GameAPI.platformAPI != null) {
			GameAPI.platformAPI.setup(parent, actionListener);
			PaymentManager.instance().platform = GameAPI.platformAPI;
		}
	}
	/**
	 * These lifecycle forwarders dereference platformAPI with no null check. They must only be
	 * called after setup has installed a non-null platform.
	 */
	public static void onGameResume(){
		platformAPI.onGameResume();
	}
	public static void onGamePause(){
		platformAPI.onGamePause();
	}
	public static void onGameStart(){
		platformAPI.onGameStart();
	}
	public static void onGameRestart(){
		platformAPI.onGameRestart();
	}
	public static void onGameStop(){
		platformAPI.onGameStop();
	}
	public static void onGameDestory(){
		platformAPI.destroy();
	}
	public static void onGameNewIntent(Intent newIntent){
		platformAPI.onGameNewIntent(newIntent);
	}
	public static void onSaveInstanceState(Bundle bundle){
		platformAPI.onSaveInstanceState(bundle);
	}
	/**
	 * Only the platform learns of the new activity. GameAPI's own parent stays the one given to
	 * setup, and config, metadata, Android ID and exit all keep using it.
	 */
	public static void setCurrentAcitivity(Activity activity){
		platformAPI.setCurrentActivity(activity);
	}
	/**
	 * Dispatches a game action to the platform; returns the action's result
	 * or an empty string.
	 */
	public static String apiCall(int actionType, String dataJSON, Object listener) {
		// Read from the config on every call, so the platform checks below always reflect the
		// loaded document.
		final String platformName = getPlatformName();
		// A null or empty payload yields null data. Malformed JSON reports error 5 and also yields
		// null, so actions that read fields from data need a non-empty, valid payload.
		JSONObject data = getObjectFromJSON(dataJSON);
		// Any listener that is not an ActionListener is treated as null, which sends results to
		// native code through apiResponse.
		final ActionListener actionListener = (listener==null||!(listener instanceof ActionListener))?null:(ActionListener)listener;
		// Stays "" for actions that produce no synchronous result.
		String ret = "";
		switch (actionType) {
			case 18: {
				ret = enterPlatform(data); break;
			}
			// Both action types lead to the same platform login.
			case 13:
			case 30:
				ret = login(data, actionListener); break;
			case 9024:
				ret = gameLoginCallback(data);break;
			case 11:
				// Purchases go through PaymentManager rather than straight to the platform, so it
				// can wrap the platform call.
				ret = purchase(data,actionListener); break;
			case 16:
				ret = checkPay(data,actionListener); break;
			case 15:
				ret = onToolbar(data); break;
			case 12:
				ret = consumePurchase(data); break;
			case 14:
				ret = onExit(data,actionListener); break;
			case 9001:
				ret = platformName; break;
			case 9002:
				ret = platformAPI.getLocaleName(); break;
			case 9011:
				// Reads a metadata value using the key and value type named in the payload.
				ret = RayMetaUtil.getMetaValue(parent, data.optString("key"), data.optString("valuetype"));
				break;
			case 9500:
				System.out.println("apicall : ACTION_TYPE_BDPUSH_BIND");
				// Binding only checks that the push key metadata is present and logs when it is
				// missing or empty.
				BPushStart();
				break;
			case 9501:
				System.out.println("apicall : ACTION_TYPE_BDPUSH_UNBIND");
				BPushStop();
				break;
				/*Facebook Related API*/
			case 20: {
				// Facebook login runs only on platforms with Facebook support, and one of those
				// names is excluded here.
				if(checkIfHasFacebookFunction()){
					if(!platformName.equals("androidkunlunz"))
						FBHelper.getInstance().loginUser();
				}
				break;
			}
			case 21: {
				if(checkIfHasFacebookFunction()){
					FBHelper.getInstance().logout();
				}
				break;
			}
			case 22: {
				if(checkIfHasFacebookFunction()){
					// For these three names, binding goes through the platform service and the
					// break leaves the switch. Other Facebook platforms bind through FBHelper with
					// the payload's callback handle, and platforms without Facebook bind through
					// the platform.
					if(platformName.equals("memoriki")|| platformName.equals("efunandroidmemoriki")||platformName.equals("android360ausgoogle")){
						ret = platformAPI.bindAccount(data, actionListener);
						break;
					}
					FBHelper.getInstance().bindUser(data.optInt("callbackHandler"));
				}
				else {
					ret = platformAPI.bindAccount(data, actionListener);
				}
				break;
			}
			case 23: {
				if(checkIfHasFacebookFunction()) {
					// memoriki and efunandroidmemoriki post through the platform only, androidtuerqi
					// through the platform's field form, and the rest through FBHelper.
					if(platformName.equals("memoriki")) {
							platformAPI.postFeed(data, actionListener);
					}
					
					else if(platformName.equals("efunandroidmemoriki")) {
						platformAPI.postFeed(data, actionListener);
					}
					else if (platformName.equals("androidtuerqi")){
							String name = data.optString("name");
							String caption = data.optString("caption");
							String description = data.optString("description");
							String link = data.optString("link");
							String picture = data.optString("picture");
							int callbackHandler = data.optInt("callbackHandler");
							platformAPI.postFeed(name, caption, description, link, picture, callbackHandler);
					}
					else {
						String name = data.optString("name");
						String caption = data.optString("caption");
						String description = data.optString("description");
						String link = data.optString("link");
						String picture = data.optString("picture");
						int callbackHandler = data.optInt("callbackHandler");
						FBHelper.getInstance().postFeed(name, caption, description, link, picture, callbackHandler);
					}
				}
				break;
			}
			case 25: {
				ret = platformAPI.antiAddict(data,actionListener);
				break;
			}
			case 24: {
				platformAPI.updateUserInfo(data);
				break;
			}
			case 2005: {
				// One platform passes the whole payload to its own invite. The five names below
				// pass four payload fields with no listener. Every other Facebook platform invites
				// through FBHelper.
				if(checkIfHasFacebookFunction()){
					if(platformName.equals("memoriki")){
						platformAPI.inviteFriend(data, actionListener);
						break;
					}
					else if(platformName.equals("efunandroiddny") || platformName.equals("efunandroidmemoriki")|| platformName.equals("efunandroid360")|| platformName.equals("efunandroidnm")|| platformName.equals("efunandroidnmopera")){
						String zoneId = data.optString("zoneid");
						String gameId = data.optString("gameid");
						String pId	= data.optString("pid");
						String userLv = data.optString("userlv");
						platformAPI.inviteFriend(zoneId, gameId, pId, userLv, null);
						break;
					}
					FBHelper.getInstance().inviteFriend(null);
				}
				break;
			}
			case 26: {
				if(checkIfHasFacebookFunction()){
					FBHelper.getInstance().getFriend(data);
				}
				break;
			}
			case 29: {
				if(checkIfHasFacebookFunction()){
					FBHelper.getInstance().getMyInfo(data);
				}
				break;
			}
			case 27: {
				platformAPI.logout(data, actionListener);
				break;
			}
			case 28:
				ret = platformAPI.contactGM(data, actionListener);
				break;
			case 31:
				platformAPI.loginWithMultiChannel(data, actionListener);
				break;
			case 32:
				platformAPI.onServerLoginReturn(data);
				break;
			case 33:
				platformAPI.googleLogin(data, actionListener);
				break;
			case 34:
				platformAPI.sendAchievement(data, actionListener);
				break;
			case 9006:
				// Re-enables the exit action that checkIfCanClickRet guards.
				checkIfCanClickRet = true;
				break;
			case 9007: {
				// These device queries return straight away, skipping ret.
				return getUserMobileInfo();
			}
			case 9021: {
				return getAndroidID();
			}
			//for customPanel
			case 9037: {
				platformAPI.showCustomPanel(data, actionListener);
				break;
			}
			case 9038: {
				platformAPI.showLine(data, actionListener);
				break;
			}
			case 9008: {
				return getTestUserMobileInfo();
			}
			case 9036: {
				platformAPI.showOfferWall(data, actionListener);
				break;
			}
			case 9009: {
				ret = platformAPI.openURLWithBrowser(data, actionListener);
				break;
			}
			case 9020: {
				ret = platformAPI.openUrlInApp(data, actionListener);
				break;
			}
			case 9019: 
				ret = platformAPI.getChannelID();
				break;				
			case 9022:
				platformAPI.showFloatBall(data);
				break;
			case 9018:
				platformAPI.removeWebView();
				break;
				
			case 9026:
				ret = getRayUserLvUp(data);
				break;
		    case 9028:
				ret = getRayNoviceGuideStart();
				break;
			case 9029:
				ret = getRayNoviceGuideEnd();
				break;	
			case 9027:
				// no-op
				break;
			case 9030:
				ret = isEncryptRequest();
				break;
			case 9031:
				platformAPI.showLoginCallback(data);
				break;
			case 9032:
				platformAPI.quickLoginCallback(data);
				break;
			case 9033:
				platformAPI.facebookLoginCallback(data);
				break;
			case 9034:
				platformAPI.quickLogin(data, actionListener);
				break;
			case 9035:
				platformAPI.bindAccount(data, actionListener);
				break;
			case 9023:
				ret = getLoadPath(data);
				break;
			case 9081:
				ret = platformAPI.filterEmoji(data);
				break;
			case 9082:
				ret = platformAPI.getLoadEnd(data);
				break;
			case 9040:
				platformAPI.showForum(data,actionListener);
				break;
			case 9041:
				ret = platformAPI.customAction(data,actionListener);
				break;
			case 9012:
				platformAPI.setLanguage(data,actionListener);
				break;
			case 9014:
				ret = platformAPI.getLanguage();
				break;
			case 9079:
				ret = platformAPI.getAndroidOSVersion(data,actionListener);
				break;
			case 9997:
				platformAPI.forceUpdateApp(data,actionListener);
				break;
			case 9025:
				ret = platformAPI.getCVersion();
				break;
			// The platform is destroyed first so it can release its resources before the activity
			// finishes and the process is killed.
			case 9999:
				// force the game to exit
				if(platformAPI != null)
					platformAPI.destroy();
				
				parent.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				break;
				
			default:
				// Unknown action types are only logged and give "".
				System.out.println("error,no this action type :" + actionType);
				break;
		}
		return ret;
	}

	/**
	 * The Facebook helper is set up for Facebook platforms except one. The cast requires the
	 * activity to be an RCocos2dxActivity. The push check's result is not used.
	 */
	public static void initCustomFunctions(Bundle savedInstanceState,Activity activity){
		String platformName = getPlatformName();
		if(checkIfHasFacebookFunction()){
			if(!platformName.equals("memoriki")){
				FBHelper.getInstance().init(savedInstanceState, (RCocos2dxActivity)activity);
			}
		}
		checkIfHasBDPushFunction();
	}
	
	/**
	 * True only when the metadata value is exactly "On", matching case. A missing value gives
	 * false.
	 */
	public static boolean checkIfHasBDPushFunction(){
		String power = RayMetaUtil.getMetaValue(parent, BDPushPower, "string");
		if(power==null) return false;
		if(power.equals("On")){
			return true;
		}
		return false;		
	}
	
	/**
	 * Only validates the push key and logs when it is absent or empty.
	 */
	public static void BPushStart(){
		String key = RayMetaUtil.getMetaValue(parent, BDPushKeyName, "string");
		if(key==null||"".equals(key)){
			Log.e("bdpush", "bdpush key is empty");
		}
	}
	public static void BPushStop(){		
	}
	/**
	 * Forwards activity results to the platform.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(int requestCode,int resultCode,Intent data){
		if(platformAPI != null){
			platformAPI.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * A listener takes precedence over native delivery. A null object is sent to native code as
	 * "".
	 */
	public static void outputResponse(int actionType, JSONObject jsonObj, ActionListener callbackHandler) {
		if (callbackHandler != null) {
			callbackHandler.callback(actionType, jsonObj);
		}
		else {
			if (jsonObj != null)
				GameAPI.apiResponse(actionType, jsonObj.toString());
			else
				GameAPI.apiResponse(actionType, "");
		}
		
	}
	public static void outputResponse(int actionType, String jsonStr) {
		if (jsonStr != null)
			GameAPI.apiResponse(actionType, jsonStr);
		else
			GameAPI.apiResponse(actionType, "");
	}
	/**
	 * A null signature becomes "" so the native side never receives null.
	 */
	public static String sendSynRequestToServer(int ActionType,String dataString,String signString){
		return GameAPI.apiSendRequestToGame(ActionType, dataString, signString == null ? "":signString);
	}
	
	/**
	 * A null object is passed to native code as "".
	 */
	public static String callApiWithRetToGame(int actionType, JSONObject jsonObj) {
		return callApiWithRetToGame(actionType, jsonObj == null ? "":jsonObj.toString());
	}
	
    /**
     * Sends {"code":code,"message":message} to native code as action 10. putOpt skips a null
     * message, so the key is then absent.
     */
    public static void errorHandler(int code, String message) {
    	JSONObject jsonObj = new JSONObject();
    	try {
    		jsonObj.putOpt("code", code);
			jsonObj.putOpt("message", message);
		} catch (JSONException e) {
			
		}
    	outputResponse(10, jsonObj, null);
    }
    
    /**
     * "data" is left out when it is null or an empty String. For example, formatCppData(0, "")
     * gives {"code":0}, and formatCppData(0, "x") gives {"code":0,"data":"x"}. On a JSON failure,
     * error 5 is reported and the object built so far is returned.
     */
    public static JSONObject formatCppData(int code, Object data) {
    	JSONObject jsonObj = new JSONObject();
    	try {
			jsonObj.putOpt("code", code);
			if (data != null) {
				if (!(data instanceof String && ((String)data).isEmpty())) {
					jsonObj.putOpt("data", data);
				}
			}
		} catch (JSONException e) {
			errorHandler(5, "Format json data error!");
		}
    	return jsonObj;
    }
	/**
	 * These are implemented in the game's native library, which must be loaded before any of them
	 * is called.
	 */
	public static native void apiResponseToGame(int actionType, String params);    // 回调到Cpp
	public static native String apiSendRequestToGame(int actionType, String dataString,String sgString);
    public static native String callApiWithRetToGame(int actionType, String jsonStr); // Cpp return value
    

	/**
	 * Parsed once by initConfig and read through getConfigData. Platform name, SDK name,
	 * encryption flag and load paths all come from it.
	 */
	private static Document config;
	/**
	 * Takes the text of the first element with the tag name and strips one leading and one
	 * trailing quote. For example, "\"googleplay\"" becomes googleplay. A missing tag gives "".
	 */
	public static String getConfigData(String key){
		NodeList nodes = config.getElementsByTagName(key);
		if (nodes.getLength() > 0) {
		   String value;
		   value = nodes.item(0).getFirstChild().getNodeValue();
		   if (value.indexOf("\"") == 0) {
			   value = value.substring(1, value.length());
		   }
		   if (value.indexOf("\"") == (value.length() - 1)) {
			   value = value.substring(0, value.length() - 1);
		   }
		   System.out.println(value);
		   return value;
		}
		else 
		   return "";
		
	}
	/**
	 * Falls back to the platform tag when sdk_name is absent or empty.
	 */
	public static  String getSDKName(){
		String value = getConfigData("sdk_name");
		if (value == null || value.equals("")) {
			return getConfigData("platform");
		}
		else {
			return value;
		}
	}
	public static PlatformService getPlatformService() {
		return platformAPI;
	}
	
	/**
	 * A missing or empty rayencrypt entry is reported as "0".
	 */
	private static String isEncryptRequest() {
		String getValue = getConfigData("rayencrypt");
		if (getValue == null || getValue.equals("")) {
			System.out.println("=============isEncrypt="+getValue+" ==============");
			getValue = "0";
		}
		
		return getValue;
	}
	
	private static String getRayNoviceGuideEnd() {
		return platformAPI.getRayNoviceGuideEnd();
	}
	private static String getRayNoviceGuideStart() {
		return platformAPI.getRayNoviceGuideStart();
	}
	private static String getRayUserLvUp(JSONObject data) {
		return platformAPI.getRayUserLvUp(data);
	}
	/**
	 * iftest 0 selects rayloadpath and 1 selects rayloadpathtest. Any other value, or a missing or
	 * non-integer iftest (caught as JSONException), gives "".
	 */
	private static String getLoadPath(JSONObject data) {
		try {
			int iftest = data.getInt("iftest");
			if (iftest == 0) {
				return  getConfigData("rayloadpath");
			}
			else if (iftest == 1) {
				return getConfigData("rayloadpathtest");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Gives "" when the config has no platform tag, so every name comparison fails and the
	 * Facebook checks return false.
	 */
	public static String getPlatformName(){
		return getConfigData("platform");
	}
	//if this SDK has facebook function
	public static boolean checkIfHasFacebookFunction(){
		String platformName = getPlatformName();
		if(platformName.equals("googleplay") ||
		   platformName.equals("memoriki") ||
		   platformName.equals("efunandroidtw") ||
		   platformName.equals("efunandroiddny") ||
		   platformName.equals("androidsevenga") ||
		   platformName.equals("androidkunlun") ||
		   platformName.equals("androidlongzhong") ||
		   platformName.equals("efunandroidmemoriki") ||
		   platformName.equals("efunandroid360") ||
		   platformName.equals("efunandroidnm")|| 
		   platformName.equals("efunandroidnmopera")|| 
		   platformName.equals("androidzhongshouyouko") || 
		   platformName.equals("android360ausgoogle") || 
		   platformName.equals("android360ausgoogle") || 
		   platformName.equals("androidkunlun1mobile") || 
		   platformName.equals("androidarab") || 
		   platformName.equals("androidjapan") || 
		   platformName.equals("androidfeiliutw") || 
		   platformName.equals("androidfltwmycard") || 
		   platformName.equals("androidom2") || 
		   platformName.equals("andgamesdealko") || 
		   platformName.equals("androidkunlunz") ||
		   platformName.equals("androidzhenhaowan") ||
		   platformName.equals("androidnpko") || 
		   platformName.equals("androidfeiliude") || 
		   platformName.equals("androidzhwxingma") || 
		   platformName.equals("androidfeiliutw3") 
		   ){
			return true;
		}
		return false;
	}
	//if this SDK has vk function
	public static boolean checkIfHasVKFunction(){
		String platformName = getPlatformName();
		if(platformName.equals("androidzhongshouyouru")){
			return true;
		}
		return false;
	}
	
	/**
	 * Shared by every forwarder and the dispatcher, and set only by setup.
	 */
	public static PlatformService platformAPI;
	/**
	 * Used for config assets, metadata, the Android ID and finishing on forced exit.
	 */
	private static Activity parent;
	public static boolean tuType;

	private static String login(JSONObject data, ActionListener actionListener) {
		return platformAPI.login(data, actionListener);
	}
	private static String gameLoginCallback(JSONObject data) {
		return platformAPI.gameLoginCallback(data);
	}

	private static String consumePurchase(JSONObject data) {
		return platformAPI.consumePurchase(data);
	}

	private static String purchase(JSONObject data, ActionListener listener) {
		StoreItem item = new StoreItem(data);
		return PaymentManager.instance().purchase(item, listener);
	}
	private static String checkPay(JSONObject data,ActionListener actionListener) {
		return platformAPI.checkPay(data, actionListener);
	}
	private static String onToolbar(JSONObject data) {
		return platformAPI.onOperateToolbar(data);
	}
	/**
	 * When the gate is closed, "" is returned and nothing is notified. If PaymentManager.onExit
	 * returns true, it handles the exit: the listener, if any, gets code 201 on action 14 and the
	 * platform is never asked. Otherwise the platform decides.
	 */
	private static String onExit(JSONObject data, ActionListener listener) {
		if(!checkIfCanClickRet) return "";
		if(PaymentManager.instance().onExit()){
			if(listener != null){
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("code", 201);
				} catch (JSONException e) {
				}
				listener.callback(14, jsondata);
			}
			return "";
		}
		return platformAPI.onExit(data, listener);
	}
	
	
	private static String enterPlatform(JSONObject data) {
		return platformAPI.enterPlatform(data);
	}
	/**
	 * Null and empty strings give null without reporting. Only text that fails to parse raises
	 * error 5.
	 */
	private static JSONObject getObjectFromJSON(String jsonStr)
	{
		if(jsonStr == null || jsonStr.equals(""))
			return null;
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			errorHandler(5, "");
		}
		return jsonObj;
	}

	/**
	 * If parsing fails, each failure is reported to native code as error 2 with its own message.
	 */
	private static void initConfig() {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		InputStream in = null;
		try {
			AssetManager assetManager = parent.getAssets();
			// rjoyconfig.xml takes precedence, and config.xml is opened only when it cannot be. If
			// neither opens, the second IOException reaches the outer catch.
			try {
				in = assetManager.open("rjoyconfig.xml");
			} catch (IOException e) {
				in = assetManager.open("config.xml");
			}
			builder = dbf.newDocumentBuilder();
			// The stream is closed after parsing, on success or failure. On any failure config
			// stays unchanged, which is null on first setup.
			config = builder.parse(in);
		} catch (IOException e) {
			errorHandler(2, "config.xml not found!");
		} catch (SAXException e) {
			errorHandler(2, "config.xml is not a correct xml!");
		} catch (ParserConfigurationException e) {
			errorHandler(2, "config.xml error!");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
	}
	private static PlatformService getPlatformService(String SDKName){
		if(SDKName == null || SDKName.isEmpty()) {
			SDKName = getSDKName();
		}
		return null;
	}
	
	/**
	 * Joins brand, model and release with ";!;". For example, brand Acme, model X1 and release 10
	 * give "Acme;!;X1;!;10". Any Error or Exception gives "Unknown".
	 */
	private static String getUserMobileInfo() {
		try{
			return android.os.Build.BRAND +";!;"+android.os.Build.MODEL+";!;"+android.os.Build.VERSION.RELEASE;
		}
		catch (Error e)	{
			return "Unknown";
		}
		catch (Exception e) {
			return "Unknown";
		}		
	}
	/**
	 * Reads the Android ID through Settings.Secure using the setup activity's resolver. On any
	 * Error or Exception it returns a placeholder text.
	 */
	private static String getAndroidID() {
		String id = ""	;
		try{
			id = Settings.Secure.getString(parent.getContentResolver(), 
		            Settings.Secure.ANDROID_ID);
		}
		catch (Error e)	{
			id = "Not get AndroidID";
		}
		catch (Exception e){
			id = "Not get AndroidID";
		}
		return id;
	}
	/**
	 * Joins brand, model and release with "__" and cuts the version to major.minor. For example,
	 * Acme, "Phone 5" and 8.1.0 give "Acme__Phone5__8.1". A release with no dot, such as 11, is
	 * used whole: "Acme__Phone5__11".
	 */
	private static String getTestUserMobileInfo() {
		try{
			String strBrand   = android.os.Build.BRAND;     
			String strModel    = android.os.Build.MODEL;     
			String strSdJb   = android.os.Build.VERSION.RELEASE;     

			String[] temps=strSdJb.split("\\.");

			StringBuilder sb = new StringBuilder();

			sb.append(strBrand);
			sb.append("__");
			sb.append(strModel);
			sb.append("__");

			if(temps != null && temps.length > 1) {
				sb.append(temps[0]);
				sb.append(".");
				sb.append(temps[1]);
			}else {
				sb.append(strSdJb);
			}

			// Every space is removed, including those inside the brand or model.
			return sb.toString().replace(" ", "");
		}
		catch (Error e)	{
			return "Unknown";
		}
		catch (Exception e) {
			return "Unknown";
		}		
	}
	
}

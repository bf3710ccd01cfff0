/*
 * Serves as the base class each platform integration extends. Subclasses must supply setup,
 * destroy and purchase, while most other hooks return an empty string (or nothing) until a
 * subclass overrides them. Also holds shared helpers the platforms call: mapping the device locale
 * to a game language code, wrapping results as {code, data} JSON for the game, stripping emoji and
 * other non-text characters, opening links in a browser or an in-app web view, and building login,
 * analytics and purchase custom-info payloads. The static currentAct is shared by every instance,
 * and getCurrentActivity prefers it over parent.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cyverex.facebook.FBHelper;
import com.cyverex.gameapi.module.RWebView;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformService {

	/**
	 * Static, so one value is shared by all platform instances; it is set by setCurrentActivity
	 * and takes priority over parent in getCurrentActivity.
	 */
	protected static Activity currentAct;

	/**
	 * Used as-is by openURLWithBrowser to start the browser intent, and as the fallback in
	 * getCurrentActivity.
	 */
	protected Activity parent;

	/**
	 * Public, so other classes can store listeners here; for example, PaymentManager puts the
	 * caller's listener in purchaseListener before a gate2play payment.
	 */
	public ActionListener checkPayListener,loginListener;
	public ActionListener purchaseListener, initListener, exitListener;
	
	private boolean global_openWebviewIfShowClose=false;
	private String global_openWebviewUrl;


	/** init
	 *
	 * @param parent:  parent activity
	 */
	public abstract void setup(Activity parent,ActionListener initListener);

	public abstract void destroy();


	// ------- business start ---------------------------------------------------------------------------
	/** purchase
	 *
	 * @param item : product data
	 */
	public abstract String purchase(StoreItem item,ActionListener purchaseListener);

	/** pay check
	 *
	 */
	public String checkPay(JSONObject obj, ActionListener listener){
		return "";
	}

	public void updateUserInfo(JSONObject obj)
	{

	}

	/** get paymentURL
	 *
	 */
	public String getPaymentURL(){
		return "";
	}


	public String getCVersion() {
		// A null or empty "raycversion" config entry falls back to "1".
		String cversion = GameAPI.getConfigData("raycversion");
		if (cversion != null && !cversion.equals("")) {
			return cversion;
		}

		System.out.println("=============cversion is "+cversion+" ==============");
		return "1";
	}

	public String getPlatformPrefix() {
		return "";
	}

	public String getChannelID() {
		return "";
	}

	public String facebookLoginCallback(JSONObject obj){
		return "";
	}

	public String purchaseCallback(int code, JSONObject obj) {
		return "";
	}

	public String checkPay(String data) {
		return "";
	}
	// ------- business end ---------------------------------------------------------------------------

	/** life cycle
	 *
	 */
	public String onGameStart(){return"";}

	public  String onGameRestart(){return"";}

	public  String onGameResume(){return"";};

	public String onGamePause() {
		return "";
	}

	public String onGameStop(){return "";};


	/**
	 * code is always set, while data is left out when null or an empty string; formatCppData(0,
	 * null) gives {"code":0}. On a JSONException, error 5 is reported and the partly filled object
	 * is still returned.
	 */
	public JSONObject formatCppData(int code, Object data) {
		JSONObject obj = new JSONObject();
		try {
			obj.putOpt("code", code);
			if (data != null && !(data instanceof String && ((String) data).isEmpty())) {
				obj.putOpt("data", data);
			}
		} catch (JSONException e) {
			GameAPI.errorHandler(5, "Format json data error!");
		}

		return obj;
	}

	public String callApiWithRetToGame(int flag,JSONObject obj) {
		return GameAPI.callApiWithRetToGame(flag, obj);
	}

	public String getLanguage() {
		// Locale.toString gives forms such as "pt_BR" or "zh_TW_#Hant"; a locale with no country,
		// for example "fr", has no underscore and so maps to "en".
		String locale = Locale.getDefault().toString();

		String language;

		// zh_TW and zh_HK, with or without a script (zh_TW_#Hant), and any zh_ locale in the
		// Hant script map to traditional Chinese; every other zh_ locale maps to simplified.
		// Locales not listed fall back to "en". in_ID is matched exactly, so other in_ locales
		// also become "en".
		if (locale.startsWith("zh_")) {
			if (locale.startsWith("zh_TW") || locale.startsWith("zh_HK") || locale.contains("#Hant")) {
				language = "zh-Hant";
			} else {
				language = "zh-Hans";
			}
		} else if (locale.equals("in_ID")) {
			language = "id";
		} else if (locale.startsWith("th_")) {
			language = "th";
		} else if (locale.startsWith("en_")) {
			language = "en";
		} else if (locale.startsWith("de_")) {
			language = "de";
		} else if (locale.startsWith("ru_")) {
			language = "ru";
		} else if (locale.startsWith("ko_")) {
			language = "ko";
		} else if (locale.startsWith("es_")) {
			language = "es";
		} else if (locale.startsWith("tr_")) {
			language = "tr";
		} else if (locale.startsWith("pt_")) {
			language = "pt";
		} else if (locale.startsWith("fr_")) {
			language = "fr";
		} else {
			language = "en";
		}

		return language;

	}

	// google login
	public String googleLogin(JSONObject o, ActionListener listener) {
		return "";
	}

	public String onServerLoginReturn(JSONObject obj) {
		return "";
	}

	public String onOperateToolbar(JSONObject obj) {
		return "";
	}

	public String getUID() {
		return "";
	}

	public void getMyInfo(JSONObject obj){

	};

	public void getFriend(JSONObject obj){

	};

	public String customAction(JSONObject obj, ActionListener listener) {
		Log.w("PlatformService", "customAction data:"+obj);
		try {
			// Expects {"parms":{"value":...}}. Only "getDeviceType" is handled, returning model
			// and release joined by "_", e.g. "Pixel 7_14"; a missing parms object throws inside
			// the try, and the method returns "".
			JSONObject subobj = obj.optJSONObject("parms");
			String value = subobj.optString("value");
			Log.w("PlatformService", "value:"+obj);
			if ("getDeviceType".equals(value)) {
				return android.os.Build.MODEL + "_" + android.os.Build.VERSION.RELEASE;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String sendAchievement(JSONObject obj, ActionListener listener) {
		return "";
	}

	public String showLoginCallback(JSONObject obj) {
		return "";
	}

	public String consumePurchase(JSONObject obj) {
		return "";
	}

	public String onExit(JSONObject obj, ActionListener listener)
	{
		// Tells the game to exit with event 9998 and no data; a null return here differs from the
		// "" most default hooks return.
		GameAPI.outputResponse(9998, null, null);
		return null;
	}

	/**  show floatBall
	 *
	 */
	public String showFloatBall(JSONObject obj) {
		return "";
	}

	/**
	 * show contact gm
	 *
	 */
	public String contactGM(JSONObject obj, ActionListener listener) {
		return "";
	}

	/**
	 * show forum
	 *
	 */
	public String showForum(JSONObject obj, ActionListener listener) {
		return "";
	}


	/**
	 * 执行平台的log out
	 *
	 */
	public String logout(JSONObject obj, ActionListener listener) {
		return "";
	}

	public String getRayNoviceGuideStart() {
		return "";
	}

	public String getRayNoviceGuideEnd() {
		return "";
	}

	public String getRayUserLvUp(JSONObject obj) {
		return "";
	}

	public String getLoadEnd(JSONObject obj) {
		return "";
	}


	public Activity getCurrentActivity(){
		if (currentAct != null) return currentAct;
		return parent;
	}

	/**
	 * 显示Facebook分享界面，并把点击/分享结果回传给游戏
	 *
	 */

	public void inviteFriend(String zoneId, String gameId, String pid, String userLv, JSONObject obj) {
		// Does nothing unless the Facebook function is present. Of the share view's callbacks,
		// only 9015 (sent with {"code":0}) and 9016 (sent with the view's data) reach the game;
		// other codes and any exception are dropped.
		try {
			if (GameAPI.checkIfHasFacebookFunction()) {
				FBHelper.getInstance().showSocialView(obj, new ActionListener() {
					@Override
					public void callback(int code, JSONObject data) {
						if (code == 9015) {
							GameAPI.outputResponse(9015, formatCppData(0, null), null);
						} else if(code==9016){
							GameAPI.outputResponse(9016, formatCppData(0, data), null);
						}
					}
				});
			}
		}catch (Exception e) {}
	}

	public String inviteFriend(JSONObject obj, final ActionListener listener) {
		return "";
	}

	public void postFeed(String title, String caption, String description, String link, String picture, int callbackHandler) {

	}

	public String postFeed(JSONObject obj, final ActionListener listener) {
		return "";
	}


	public void removeWebView(){
		try {
			if (GameAPI.checkIfHasFacebookFunction()) {
				FBHelper.getInstance().removeWebView();
			}
		}catch (Exception e) {}
	}
	public void setCurrentActivity(Activity activity){
		// Because currentAct is static, setting it here changes getCurrentActivity for every
		// platform instance.
		currentAct = activity;
	}

	/**
	 * android logincallback
	 *
	 *
	 */
	public String gameLoginCallback(JSONObject obj) {
		return "";
	}

 	public String quickLogin(JSONObject obj, final ActionListener listener){
		return "";
	}

	public String quickLoginCallback(JSONObject obj) {
		return "";
	}

	public String bindAccount(JSONObject obj, final ActionListener listener){
		return "";
	}

	public String login(JSONObject obj, final ActionListener listener)
	{
		return "";
	}
	public String loginWithMultiChannel(JSONObject obj, ActionListener listener)
	{
		return "";
	}

	public String enterPlatform(JSONObject obj)
	{
		return "";
	}

	public String onGameNewIntent(Intent intent) {
		return "";
	}

	public static String stat_func() {
		return "";
	}

	public String antiAddict(JSONObject obj, ActionListener listener) {
		return "";
	}

	public void setLanguage(JSONObject obj, ActionListener listener) {

	}

	public String showLine(JSONObject obj, ActionListener listener) {
		return "";
	}

	public String filterEmoji(JSONObject obj) {
		// Works char by char on UTF-16 units: an emoji outside the basic plane is a surrogate
		// pair, and each half is flagged, so "a😀b" becomes "ab". The result is the source itself
		// when nothing is flagged and null when every char is flagged.
		String source = obj.optJSONObject("parms").optString("value");

		if (!containsEmoji(source)) {
			return source;//如果不包含表情字符，则原样返回
		}
		int len = source.length();

		System.out.println("changdu,"+len);
		StringBuilder buf = null;

		for (int i = 0; i < len; i++) {

			char codePoint = source.charAt(i);

			if (!isEmojiCharacter(codePoint)) { //如果不是表情字符，则保留
				if (buf == null) buf = new StringBuilder(source.length());
				System.out.println("fei_emoji======");

				buf.append(codePoint);

			} else {
				System.out.println("emoji=====");
			}
		}

		if (buf == null) {
			return null;//如果全部都是表情字符，则返回null
		} else {

			if (buf.length() == len) {//这里的意义在于尽可能少的toString，因为会重新生成字符串
				return source;
			} else {
				return buf.toString();
			}

		}
	}

	/**
	 * 具体Emoji表情的Unicode编码参考以下区块
	 * @param codePoint
	 * @return
	 */

	private static boolean isEmojiCharacter(char codePoint) {
		// Returns true for control chars other than tab, LF and CR, for the surrogate range
		// 0xD800–0xDFFF, and for 0xFFFE and 0xFFFF; every other char counts as text to keep.
		return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) ||
				((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
	}

	/**
	 * Scans until the first flagged char; null or empty input returns false, so filterEmoji
	 * returns it unchanged.
	 */
	private static boolean containsEmoji(String source) {
		// 判断除了系统键盘输入的表情等其他图标
		if (source == null || source.length() == 0)
			return false;

		int len = source.length();

		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);

			if (isEmojiCharacter(codePoint)) {
				//判断到了这里表明，确认有表情字符
				return true;
			}
		}

		return false;
	}



	//region auto routines
	public String getAndroidOSVersion(JSONObject obj, ActionListener listener)
	{
		// get ostype
		int versionInt = Build.VERSION.SDK_INT; //android5.0对应的的SDK_INT是21
		// Returns the API level as a string, for example "33", not the release name.
		System.out.println("versionInt--->"+versionInt);
		return ""+versionInt;
	}

	public String showCustomPanel(JSONObject obj, ActionListener listener)
	{
		return  "";
	}

	//endregion

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	public String openURLWithBrowser(JSONObject obj, ActionListener listener){
		// A missing or empty "url" returns null without starting anything; otherwise a VIEW intent
		// is sent through parent, and the result is null in both cases.
		String url = obj.optString("url", "");
		if (url.isEmpty()) return null;


		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		parent.startActivity(intent);

		return null;
	}

	/**
	 * open url shows in app
	 */
	public String openUrlInApp(JSONObject obj, ActionListener listener) {
		// The values are stored in fields and copied for this call's run() on the UI thread, so a
		// second call before run() executes does not replace them.
		global_openWebviewUrl = obj.optString("url");
		// Only a "showclose" value of exactly 1 shows the close button; if the key is absent,
		// optInt gives 0 and the button stays hidden.
		global_openWebviewIfShowClose =  obj.optInt("showclose") == 1;
		final String url = global_openWebviewUrl;
		final boolean showClose = global_openWebviewIfShowClose;

		getCurrentActivity().runOnUiThread(new Runnable() {
			public void run() {
				// A new web view is built on the UI thread for each call, using whichever activity
				// is current when run() executes.
				RWebView rWebView = new RWebView(getCurrentActivity(), null);
				rWebView.getSettings().setUseWideViewPort(true);
				rWebView.getSettings().setLoadWithOverviewMode(true);
				rWebView.setCloseBtnVisible(showClose);
				rWebView.loadUrl(url);
			}
		});
		return "";
	}


	public String getPackageName() {
		String packageName = "";
		try {
			// If the lookup fails, the method returns "" instead of throwing.
			packageName = getCurrentActivity().getPackageManager()
					.getPackageInfo(getCurrentActivity().getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

	public String getLocaleName() {

		// Joins language and country with "_", e.g. "en_US"; a locale without a country gives
		// "en_".
		return Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();
	}


	public JSONObject getMarketActionType(String type, String success, String uid, String pid, String nick, String servername,
										  String zoneid, String userlv, String viplv, String price, String productId, String productName, String goldNum,
										  String otherinfo) {
		// Maps arguments to the event's JSON keys (nick to "uname", servername to "pname",
		// otherinfo to "extra"); putOpt skips null arguments, so those keys are absent, not null.
		JSONObject jsonss = null;
		try {
			jsonss = new JSONObject();

			jsonss.putOpt("type", type);
			jsonss.putOpt("success", success);
			jsonss.putOpt("uid", uid);
			jsonss.putOpt("pid", pid);
			jsonss.putOpt("uname", nick);
			jsonss.putOpt("pname", servername);
			jsonss.putOpt("zoneid", zoneid);
			jsonss.putOpt("ulv", userlv);
			jsonss.putOpt("viplv", viplv);
			jsonss.putOpt("price", price);
			jsonss.putOpt("productid", productId);
			jsonss.putOpt("productname", productName);
			jsonss.putOpt("goldnum", goldNum);
			jsonss.putOpt("extra", otherinfo);

		} catch (Exception e) {

		}
		return jsonss;

	}
	public String forceUpdateApp(JSONObject obj, ActionListener listener) {
			return "";
	}

	public JSONObject formatDataLoginData(String token, String pid, String nickname, String loginTime, String sign, String userType, int iSendToSvr, String platformPreName, String facebookAccesstoken, String facebookUid, String facebookLoginTime) {
		// The Facebook token, uid and login time go under the generic keys ext1 to ext3; any
		// JSONException makes the whole result null.
		JSONObject jsonss = new JSONObject();
		try {
			jsonss.putOpt("token", token);
			jsonss.putOpt("pid", pid);
			jsonss.putOpt("nickname", nickname);
			jsonss.putOpt("loginTime", loginTime);
			jsonss.putOpt("sign", sign);
			jsonss.putOpt("userType", userType);
			jsonss.putOpt("ifsendtoserver", iSendToSvr);
			jsonss.putOpt("pidPre", platformPreName);
			jsonss.putOpt("ext1", facebookAccesstoken);
			jsonss.putOpt("ext2", facebookUid);
			jsonss.putOpt("ext3", facebookLoginTime);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonss;
	}


	public String showOfferWall(JSONObject obj, ActionListener listener) {
			return "";
	}
	

	/* googleplay 平台共有api */
	
	public double getTotalPrice(StoreItem item)
	{
		return item.getTotalPrice();
	}
	
	public String formatDataCustomInfo(StoreItem item)
	{
		// Builds
		// gameID_zoneID_pt_userLv_vipLv_serverTimestamp_platformUID_productIndex_amazon_totalPrice_channelID.
		// In this base class getChannelID is "", so the string ends with "_".
		String productIndex = item.itemIndex();
		if(productIndex.isEmpty()) productIndex = "";
		
		// 没有商品序号时，取商品ID最后一段
		if(productIndex == ""){
			// With no item index, the ID's last "_" part is used: an ID of "pack_gold_6" gives
			// "6".
			String [] array = item.getID().split("_");
			productIndex = array[array.length -1];
		}
		
		String pt = item.getThirdPay() == "1" ? "3th" : "and";
		// "1" when GameAPI.tuType is set, otherwise "0".
		String amazon = GameAPI.tuType ? "1" : "0";		
		return item.getGameID()+"_"+item.getZoneID()+"_"+pt+"_"+item.getUserLv()+"_"+item.getUserVIPLv()+"_"+item.getServerTimestamp()+"_"+item.getPlatformUID()+"_"+productIndex+"_"+amazon+"_"+item.getTotalPrice() + "_" + getChannelID();
	}

}

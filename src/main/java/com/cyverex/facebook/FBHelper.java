/*
 * Connects the Facebook SDK to the game. The game calls public methods to log in, bind a user,
 * read the player's or friends' profiles, share a link, invite friends or open a web view, and
 * each method answers through GameAPI with a numeric code. init must run first: it stores the
 * activity, creates the CallbackManager, registers the login callback and makes this object the
 * activity's delegate. An action that needs a token sets actiontype, then either uses the current
 * token or starts a login, and the login callback reads actiontype to continue that action or to
 * report failure.
 */
package com.cyverex.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.cyverex.adapter.cocos2dx.RCocos2dxActivity;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.module.RWebView;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.RActivityDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBHelper  implements RActivityDelegate {

    public static final int FB_HANDLER_MESSAGE_TYPE_POST_FEED       = 1;

    // facebook action type
    public static final int FB_ACTION_TYPE_LOGIN                            = 1;
    public static final int FB_ACTION_TYPE_BIND_USER                    = 2;
    public static final int FB_ACTION_TYPE_LOGIN_AND_POST_FEED   = 3;
    public static final int FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND = 4;
    public static final int FB_ACTION_TYPE_LOGIN_AND_GET_MYINFO  = 5;
    public static final int FB_ACTION_TYPE_LOGIN_AND_SHOW_SOCIAL_VIEW = 6;
    public static final int FB_ACTION_TYPE_REQUEST_FRIEND = 7;


    // handler type
    private static final int HANDLER_CONNECT = 10;
    /**
     * The handler values here are what actiontype holds. The login success callback handles
     * HANDLER_CONNECT, HANDLER_BINDUSER, HANDLER_CONNECT_AND_GET_FRIEND,
     * HANDLER_CONNECT_AND_GET_MYINFO and HANDLER_CONNECT_AND_SHOW_SOCIAL_VIEW; the cancel path
     * handles all of these but the last.
     */
    private static final int HANDLER_DISCONNECT = 11;
    private static final int HANDLER_BINDUSER = 12;
    private static final int HANDLER_GETFRIEND = 13;
    private static final int HANDLER_CONNECT_AND_SEND_FEED = 14;
    private static final int HANDLER_GETMYINFO = 15;
    private static final int HANDLER_CONNECT_AND_GET_FRIEND = 16;
    private static final int HANDLER_CONNECT_AND_GET_MYINFO = 17;
    private static final int HANDLER_CONNECT_AND_GET_FRIEND_EXEC = 18;
    private static final int HANDLER_CONNECT_AND_GET_MYINFO_EXEC = 19;
    private static final int HANDLER_SHOW_SOCIAL_VIEW = 20;
    private static final int HANDLER_CONNECT_AND_SHOW_SOCIAL_VIEW = 21;

    /**
     * Set by loginUser2 from the Graph reply and sent in the login data; it is "" when the reply
     * has no email.
     */
    private String  email;

    public static String FBusername = "";
    /**
     * User id of the last token passed to loginUser2; login data is sent only when it is
     * non-empty.
     */
    private static String USERID="";
    /**
     * Handler id given to bindUser. It is echoed back in the bind reply and in the failure reply
     * when that login is cancelled, and a later bindUser call replaces it.
     */
    private static int _callbackHandler = -1;

    private int fbActionType = 0;
    /**
     * Graph field strings saved by getFriend and getMyInfo and read by getFriend2 and getMyInfo2,
     * which may run later from the login callback.
     */
    private String fbParms_getfriend ="";
    private String fbParms_getmyinfo ="";

    private static final String LOG = "FBHelper";
	
    String FILENAME = "AndroidSSO_data";
    
    private static FBHelper  _instance = null;
    /**
     * Activity stored by init and used to start logins and to host the dialogs and the web view;
     * it is null until init runs.
     */
    private RCocos2dxActivity  _loginActivity = null;

    /**
     * Set true on every successful login, including one whose token is null, and never reset here.
     */
    public static boolean needStop = false;
    /**
     * Pending action for the login callback. The entry methods set it, and it returns to 0 only on
     * cancel or error.
     */
    private int actiontype = 0;

    /**
     * Created in init. It receives activity results through onActivityResult and hands them to the
     * login, share and game request callbacks registered on it.
     */
    private CallbackManager callbackManager;


    /**
	 * 获取实例对象
	 */
	public static FBHelper getInstance() {	
		// Creates the instance on the first call; later calls return the same object, which holds
		// all pending-action state.
		if (null == _instance) {
			_instance = new FBHelper();
		}
		return _instance;
	}


    /**
     * Requires init to have run, since it reads the stored activity's package name. It returns
     * "FB" for one package name and "" for every other, and loginUser2 puts the value into the
     * login data.
     */
    public static final String getPlatformPrefix() {
        //根据游戏包名返回平台前缀
        String pressName = getInstance()._loginActivity.getPackageName();
        if(pressName.equals("com.rayjoy.android.googleplay.worldwar")){
            pressName = "FB";
        }else{
            pressName = "";
        }
        return pressName;
    }

    public void init(Bundle savedInstanceState,final RCocos2dxActivity activity) {
        this._loginActivity = activity;
        // Making this object the activity's delegate lets the activity pass onActivityResult here,
        // and that feeds callbackManager.
        activity.rActivityDelegate = this;
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // This one callback serves every login started by this class, which is why it dispatches
        // on actiontype rather than on the caller.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        needStop = true;
                        final AccessToken accessToken = result.getAccessToken();
                        // A null token stops here with no reply to the game and with actiontype
                        // unchanged.
                        if (accessToken == null) {
                            return;
                        }
                        System.out.println("facebook token received");
                        // continue the action that required the login
                        switch (actiontype) {
		                    // actiontype is not reset on success, so it keeps its value until an
		                    // entry method sets it again or a login is cancelled. A value with no
		                    // case, such as 0, does nothing.
		                    case HANDLER_CONNECT:
		                    	loginUser2(result.getAccessToken());
		                        break;
				            case HANDLER_BINDUSER:
				            	bindUser2(accessToken);
				                break;
				            case HANDLER_CONNECT_AND_GET_FRIEND:
				                getFriend2(accessToken);
				                break;
				            case HANDLER_CONNECT_AND_GET_MYINFO:
				                getMyInfo2(accessToken);
				                break;
                            case HANDLER_CONNECT_AND_SHOW_SOCIAL_VIEW:
                                doShowSocialView(accessToken);
                                break;
		                }

                    }

                    @Override
                    public void onCancel() {
                        Log.d(LOG, "onCancel");
                        // The action that required the login answers the game as failed, once.
                        switch (actiontype) {
                            case HANDLER_CONNECT:
                                // Login failure is sent as formatCppData with 1 and no data, where
                                // success in loginUser2 wraps the login data with 0.
                                GameAPI.outputResponse(13, GameAPI.formatCppData(1, null), null);
                                break;
                            case HANDLER_BINDUSER:
                                // Same code 22 as a successful bind, but it carries only
                                // callbackHandler and no userid.
                                GameAPI.apiResponse(22, "{\"callbackHandler\":" + _callbackHandler + "}");
                                break;
                            case HANDLER_CONNECT_AND_GET_FRIEND:
                                // Friend and info requests get "{}", the same reply a failed Graph
                                // request gives.
                                returnFriendDataToGame("{}");
                                break;
                            case HANDLER_CONNECT_AND_GET_MYINFO:
                                returnMyInfoDataToGame("{}");
                                break;
                        }
                        // After the reset, a later login that succeeds without a new entry call
                        // continues nothing. The social-view action has no case above, so its
                        // cancel sends no reply.
                        actiontype = 0;
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(LOG, "onError:" + error.getMessage());
                        // Errors take the cancel path, so the game sees the same failure reply and
                        // actiontype is reset.
                        onCancel();
                    }
                });



    }

    /**
     * Shows a link share dialog: link becomes the content URL, caption the title, picture the
     * image and description the text. Only success answers the game; cancel and error just print.
     * Each call builds a new dialog and registers another callback on the shared callbackManager.
     */
    public void postFeed(String title, String caption, String description, String link, String picture, final int callbackHandler) {

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setContentTitle(caption)
                .setImageUrl(Uri.parse(picture))
                .setContentDescription(description)
                .build();
        ShareDialog shareDialog = new ShareDialog(_loginActivity);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // With callbackHandler 7, this gives {"success":1,"callbackHandler":7},
                        // sent with code 23.
                        String data = "{\"success\":1,\"callbackHandler\":" + callbackHandler + "}";
                        GameAPI.apiResponse(23, data);
                    }

                    @Override
                    public void onCancel() {
                        System.out.println();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        System.out.println(error);
                    }
                });
        shareDialog.show(content);
    }

    /**
     * With json, this sends a game request carrying its message to the comma-separated ids in
     * uids. With null json, it lets the player pick among friends. Both reply with code 9017 on
     * success only; cancel and error send nothing.
     */
    public void inviteFriend(JSONObject json) {
        if (json != null){
            final String message;
            final String uids;
            message = json.optString("message");
            // optString gives "" for a missing key, so a missing or empty message or uids returns
            // silently, with no dialog and no reply.
            if (message.isEmpty()) {
                return;
            }
            uids = json.optString("uids");
            if (uids.isEmpty()) {
                return;
            }
            GameRequestDialog shareDialog = new GameRequestDialog(_loginActivity);
            shareDialog.registerCallback(callbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            JSONObject jsonRoot = new JSONObject();
                            JSONArray uidJsonArr = new JSONArray();
                            // This reply lists the requested ids split on commas, not the ids the
                            // dialog reports: "11,22" gives ["11","22"]. A uids made only of
                            // commas, such as ",", splits to no elements, so the length check
                            // sends nothing.
                            String[] uidArr = uids.split(",");
                            for (String uid : uidArr) {
                                uidJsonArr.put(uid);
                            }
                            if (uidJsonArr.length() > 0 ){
                                try {
                                    // The reply has the shape
                                    // {"code":0,"data":{"result":"0","uid":[...]}}.
                                    jsonRoot.putOpt("code", 0);
                                    JSONObject jsonData = new JSONObject();
                                    jsonData.putOpt("result", "0");
                                    jsonData.putOpt("uid", uidJsonArr);
                                    jsonRoot.putOpt("data", jsonData);
                                } catch (JSONException e) {
                                }
                                GameAPI.outputResponse(9017, jsonRoot, null);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException error) {

                        }
                    });


            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setTo(uids)
                    .build();

            shareDialog.show(content);

        } else {
            Log.w(LOG, "native inviteFriend");

            GameRequestDialog shareDialog = new GameRequestDialog(_loginActivity);
            shareDialog.registerCallback(callbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            // In this branch the ids come from the dialog result, that is, the
                            // friends the player actually chose.
                            List<String> uidList = result.getRequestRecipients();
                            JSONArray uidJsonArr = new JSONArray();
                            for (String uid : uidList) {
                                uidJsonArr.put(uid);
                            }

                            JSONObject jsonRoot = new JSONObject();
                            try {
                                jsonRoot.putOpt("code", 0);
                                JSONObject jsonData = new JSONObject();
                                jsonData.putOpt("result", "0");
                                jsonData.putOpt("uid", uidJsonArr);
                                jsonRoot.putOpt("data", jsonData);
                                Log.w(LOG, "inviteFriend to game data:" + jsonRoot.toString());
                                GameAPI.outputResponse(9017, jsonRoot, null);
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException error) {

                        }
                    });

            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage("PLAY WITH ME")
                    .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                    .build();

            shareDialog.show(content);
        }
    }

    public void loginUser()
    {
        actiontype = HANDLER_CONNECT;
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The token must be unexpired and include email; otherwise a login asks for public_profile
        // and email, and the callback continues with loginUser2 through HANDLER_CONNECT.
        if (token == null || token.isExpired() || !token.getPermissions().contains("email")) {
            LoginManager.getInstance().logInWithReadPermissions(_loginActivity,
                    Arrays.asList("public_profile", "email"));
        } else {
            loginUser2(token);
        }
    }

    private void loginUser2(final  AccessToken accessToken )
    {
        // USERID is set before the request so that the asynchronous callback below can read it.
        USERID =  accessToken.getUserId();

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        email = "";
                        if( object != null){
                            email = object.optString("email");
                            // optString returns "" rather than null for a missing key, so email is
                            // "" when absent. If the graph object is null, email stays "".
                            email = (email==null)?"":object.optString("email");
                        }
                        // No reply is sent when the token has no user id. The login data carries
                        // the token, the user id, the prefix from getPlatformPrefix and the email,
                        // with "4" and 0 as passed; wrapping it with 0 marks success for code 13.
                        if(USERID!=null && !USERID.equals("")){
                            JSONObject dataLogin = GameAPI.platformAPI.formatDataLoginData(accessToken.getToken(),USERID, "", "", "", "4", 0, FBHelper.getPlatformPrefix(), USERID, email, "");
                            dataLogin = GameAPI.platformAPI.formatCppData(0, dataLogin);
                            GameAPI.outputResponse(13, dataLogin, null);
                        }
                    }
                });

        // Only the email field is requested, which is the only field the callback reads.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }



    public void logout()
    {
        // Only logs out of the SDK; USERID, email and actiontype keep their values.
        LoginManager.getInstance().logOut();
    }


    public void bindUser( final int callbackHandler )
    {
        // Stored before any login starts so that the reply, which may come from the login
        // callback, can echo it.
        this._callbackHandler =   callbackHandler;
        actiontype = HANDLER_BINDUSER;
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Unlike the other actions, any unexpired token will do; no extra permission is checked.
        if (token == null || token.isExpired() ) {
            LoginManager.getInstance().logInWithReadPermissions(_loginActivity,
                    Arrays.asList("public_profile"));
        } else {

            bindUser2(token);
        }
    }


    private void bindUser2(final AccessToken accessToken)
    {
        JSONObject data =  new JSONObject();
        // Sends code 22 with {"userid":...,"callbackHandler":...}; if building the JSON throws,
        // the method returns without replying.
        try {
            data.put("userid",accessToken.getUserId());
            data.put("callbackHandler",_callbackHandler);
            GameAPI.apiResponse(22,  data.toString());
        } catch (final Exception e) {
            return;
        }
    }

    /**
     * data must be non-null. Its "fields" value is sent as the Graph fields. Login is requested
     * with user_friends when the token lacks it, so a later call uses the token as it is.
     */
    public void getMyInfo(JSONObject data)
    {
        this.fbParms_getmyinfo = data.optString("fields");
        // actiontype is set first so that the login callback resumes with getMyInfo2; a usable
        // token skips the login and calls it directly.
        actiontype = HANDLER_CONNECT_AND_GET_MYINFO;
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired() || !token.getPermissions().contains(("user_friends"))) {
            LoginManager.getInstance().logInWithReadPermissions(_loginActivity,
                    Arrays.asList("user_friends","public_profile"));
        } else {
            getMyInfo2(token);
        }

    }

    private void getMyInfo2(AccessToken accessToken)
    {
        // Runs a Graph me request with the saved fields and replies with code 29. The reply must
        // hold name, id and picture.data.url, so the saved fields need to request them; any
        // missing key throws and sends "{}".
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                    		JSONObject user,
                            GraphResponse response) {
                        // Every completed request yields exactly one code 29 reply: "{}" on a
                        // Graph error or an exception, and the info object otherwise.
                        if (response.getError() != null) {
                            Log.d(LOG, response.getError().getErrorMessage());
                            returnMyInfoDataToGame("{}");
                        } else {
                    		try {
	                            JSONObject picture = user.getJSONObject("picture");
	                            String large = picture.getJSONObject("data").getString("url");
	                            if(large!=null){
	                                large = large.replace("https://", "http://");
	                            }

	                            // The reply has the shape {"name":...,"id":...,"picture":...}.
	                            JSONObject obj = new JSONObject();
	                            obj.put("name", user.getString("name"));
	                            obj.put("id", user.getString("id"));
	                            obj.put("picture", large);
	                            returnMyInfoDataToGame(obj.toString());
                            } catch(Exception e){
                                returnMyInfoDataToGame("{}");
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields",  this.fbParms_getmyinfo);
        request.setParameters(parameters);
        request.executeAsync();
    }


    public void getFriend(JSONObject data)
    {
        // data must be non-null. Its fields value is saved for getFriend2, and the login rule
        // matches getMyInfo, with HANDLER_CONNECT_AND_GET_FRIEND as the continuation.
        this.fbParms_getfriend = data.optString("fields");
        actiontype = HANDLER_CONNECT_AND_GET_FRIEND;
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired() || !token.getPermissions().contains(("user_friends"))) {
            LoginManager.getInstance().logInWithReadPermissions(_loginActivity,
                    Arrays.asList("user_friends","public_profile"));
        } else {
            getFriend2(token);
        }
    }

    public void getFriend2(AccessToken accessToken)
    {
        // Requests the token owner's friends with the saved fields and replies with code 26. Each
        // friend needs picture.data.url, name and id.
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(
                            JSONArray users,
                            GraphResponse response) {
                        if (response.getError() != null) {
                            Log.e(LOG, response.getError().getErrorMessage());
                            returnFriendDataToGame("{}");
                        } else {
                            try {
                                List<JSONObject> objs = new ArrayList<JSONObject>();

                                // One friend without picture.data.url, name or id throws, and the
                                // whole reply becomes "{}" rather than a partial list.
                                for (int k = 0; k < users.length(); k++){
                                    JSONObject x = users.getJSONObject(k);


                                    JSONObject picture = x.getJSONObject("picture");
                                    String large = picture.getJSONObject("data").getString("url");
                                    // An empty URL is kept as it is; any other URL has https
                                    // rewritten to http, as in getMyInfo2.
                                    if (large != null && !large.equals("")) {
                                        large = large.replace("https://", "http://");
                                    }

                                    JSONObject obj = new JSONObject();
                                    obj.put("name", x.getString("name"));
                                    obj.put("id", x.getString("id"));
                                    obj.put("picture", large);
                                    objs.add(obj);
                                }

                                // List.toString wraps the objects' JSON in brackets, joined with
                                // ", ", so two friends give [{...}, {...}] and none gives []. A
                                // success is an array, while a failure is "{}".
                                returnFriendDataToGame(objs.toString());
                            } catch(Exception e){
                                returnFriendDataToGame("{}");
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields",  this.fbParms_getfriend);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The request data and callback are kept in fields because doShowSocialView may run later,
     * from the login callback, after showSocialView has returned.
     */
    private JSONObject socialViewData;
    private ActionListener socialViewCallback;
    /**
     * The last web view created; removeWebView destroys it.
     */
    private RWebView socialView;
    public void showSocialView(JSONObject data, ActionListener callback) {
        socialViewData = data;
        socialViewCallback = callback;
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Only a missing token starts a login; an expired token, or one without user_friends, is
        // used as it is. actiontype is set only on the login path.
        if (token == null) {
            actiontype = HANDLER_CONNECT_AND_SHOW_SOCIAL_VIEW;
            LoginManager.getInstance().logInWithReadPermissions(_loginActivity,
                    Arrays.asList("user_friends","public_profile"));
        } else {
            doShowSocialView(token);
        }
    }
    private void doShowSocialView(final AccessToken token) {
        // An empty or missing url returns with nothing shown.
        String url = socialViewData.optString("url");
        if (url.isEmpty()) {
            return;
        }
        // The view is built on the UI thread. socialViewData is read again inside the runnable, so
        // a showSocialView call made in between changes what is posted.
        _loginActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlData = socialViewData.optString("url");
                // The body is the access token followed by each param entry as &key=value, each
                // key and value URL-encoded.
                String httpbody = "accessToken="+token.getToken();
                // With param {"lv":"3","n":"a b"}, the body is accessToken=<token>&lv=3&n=a%20b,
                // in the order keys() returns. The token itself is not encoded.
                JSONObject param = socialViewData.optJSONObject("param");
                if (param != null) {
                    Iterator<String> ite = param.keys();
                    while (ite.hasNext()) {
                        String key = ite.next();
                        String val = param.optString(key);
                        httpbody += "&"+Uri.encode(key)+"="+Uri.encode(val);
                    }

                }
                // A new view is created on every call; the one shown before is destroyed first, so
                // removeWebView destroys the only one left.
                removeWebView();
                socialView = new RWebView(_loginActivity, socialViewCallback);
                // The view's close button is hidden, then the URL is loaded with the body sent as
                // POST data.
                socialView.setCloseBtnVisible(false);
                socialView.postUrl(urlData, EncodingUtils.getBytes(httpbody, "base64"));
            }
        });
    }

    public void removeWebView() {
        // Destroys the last view, if there is one. socialView still points at it afterwards, and
        // an exception from destroy is printed and not rethrown.
        if (socialView != null) {
            try{
                socialView.destroy();
            }catch(Exception e) {
                System.out.println(e.getMessage());
            }

        }
    }


    private void returnFriendDataToGame(String retValue)
    {
        // Friend list replies use code 26 and carry either the list or "{}".
        GameAPI.outputResponse(26,retValue);
    }

    private void returnMyInfoDataToGame(String retValue)
    {
        // Player info replies use code 29 and carry either the info object or "{}".
        GameAPI.outputResponse(29,retValue);
    }



    /////////////////////////////////////////// RActivityDelegate ///////////////////////////////////////////

    @Override
    public void onCreate(Bundle paramBundle) {

    }

    /**
     * The delegate lifecycle hooks are all empty here except onActivityResult.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to callbackManager, which delivers login, share and game
        // request outcomes to the callbacks above; before init runs, callbackManager is null.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Reports the signed-in user's in-game name, id and server to the user center without showing a
 * progress dialog, and ignores the reply.
 */
package app.net;

import android.content.Context;

import com.garnetix.entity.User;
import com.garnetix.manager.UserManager;
import com.garnetix.network.Response;

import app.core.SdkCore;
import app.auth.Logger;

public class BindGameUserRequest extends BaseRequest {

    public Context context;

    public BindGameUserRequest(Context context, UserManager.GameUserInfo gameUserInfo) {
        this.context = context;
        enableProgressDialog(false);

        // With no current user the constructor returns early. This leaves the address, parameters
        // and response callback unset on this request.
        User activeUser = SdkCore.getInstance().getUserStore().getCurrentUser();
        if (activeUser == null) {
            Logger.debug("AbstractUserManager", "call bindGameUserInfo without ActiveUser.");
            return;
        }

        setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/set_game_info");

        // Only user_id comes from the SDK session; the three game fields are copied from
        // gameUserInfo as given.
        addParam("user_id", activeUser.getUserId());
        addParam("game_user_name", gameUserInfo.getUsername());
        addParam("game_user_id", gameUserInfo.getUserId());
        addParam("game_server_id", gameUserInfo.getServerId());


        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                // result is not handled
            }
        });
    }
}

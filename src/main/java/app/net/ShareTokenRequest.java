/*
 * Sends the active user's id with the game user id, server id and a share token to the share
 * endpoint without a progress dialog, and ignores the reply.
 */
package app.net;

import android.content.Context;

import com.garnetix.entity.User;
import com.garnetix.manager.UserManager;
import com.garnetix.network.Response;

import app.core.SdkCore;
import app.auth.Logger;

public class ShareTokenRequest extends BaseRequest {
    public ShareTokenRequest(Context context, UserManager.GameUserInfo gameUserInfo, String shareToken) {
        enableProgressDialog(false);

        // With no current user the constructor returns before setting the address, parameters or
        // response callback.
        User activeUser = SdkCore.getInstance().getUserStore().getCurrentUser();
        if (activeUser == null) {
            Logger.debug("AbstractUserManager", "call bindGameUserInfo without ActiveUser.");
            return;
        }

        setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/share/put_token_info");

        // Unlike the game-info binding request, the game user name is not sent here.
        addParam("user_id", activeUser.getUserId());
        addParam("game_user_id", gameUserInfo.getUserId());
        addParam("game_server_id", gameUserInfo.getServerId());
        addParam("share_token", shareToken);


        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                // result is not handled
            }
        });
    }
}

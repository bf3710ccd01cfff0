/* Stand-in for the Facebook SDK's ShareApi: a direct share succeeds, on the main thread, only when
   the current access token is valid and has "publish_actions"; otherwise onError (stubs/, not the
   real library). */
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

    private ShareApi() {
    }

    public static void share(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null || token.isExpired() || !token.getPermissions().contains("publish_actions")) {
                    callback.onError(new FacebookException("Sharing needs a valid access token with publish_actions."));
                } else {
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
    }
}

/* Stand-in for the Facebook SDK's GameRequestDialog: the signed-in user (a current, unexpired
   access token) sends the request to the content's "to" ids (none when unset) and the callback
   gets onSuccess with those recipients; with nobody signed in the dialog is cancelled. Answers
   come on the main thread (stubs/, not the real library). */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    public static final class Result {
        private final List<String> requestRecipients;

        Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        final FacebookCallback<Result> target = callback;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null || token.isExpired()) {
                    target.onCancel();
                    return;
                }
                List<String> recipients = new ArrayList<String>();
                if (content.getTo() != null) {
                    for (String id : content.getTo().split(",")) {
                        if (!id.trim().isEmpty()) {
                            recipients.add(id.trim());
                        }
                    }
                }
                target.onSuccess(new Result(recipients));
            }
        });
    }
}

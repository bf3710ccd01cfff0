/*
 * Stage shown after registration. It shows the new account's username, password and optional
 * email, read from its arguments, and has a button that logs in with those values. A successful
 * login records the login info and session in SdkCore, turns guest mode off, saves the account to
 * the local user database on a background task and finishes the activity. A failed login shows the
 * server's message. The button uses the credentials that onStart last read, so arguments must be
 * set before the stage starts.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.utils.GarnetixString;

import app.core.SdkCore;
import app.auth.ResourceUtil;
import app.auth.UserDatabase;
import app.auth.Validator;
import app.net.LoginTask;

public class RegisterSuccessStage extends BaseLoginStage {

    public TextView messageView;
    public TextView bindTextView;
    public String username;
    public String password;
    public String email;
    public UserDatabase accountStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context=SdkCore.getInstance().getContext();
        int layoutId= ResourceUtil.getLayoutId(context,"garnetix_fragment_register_success");
        int loginbtnId= ResourceUtil.getViewId(context,"registersuccess_loginnow_btn");
        View view = inflater.inflate(layoutId, null);
        final View loginNowButton = view.findViewById(loginbtnId);
        loginNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // username and password are the fields that onStart fills. Without arguments they
                // are still null when the request is sent.
                new LoginTask(username, password) {
                    @Override
                    public void onLoginSuccess(final String username,String password,final String userId,final String displayName, String loginToken,String userType,final String extraData) {
                        SdkCore.getInstance().saveLoginInfo(username, password, userId, displayName, loginToken, userType,extraData);
                        SdkCore.getInstance().setSessionInfo(userId, loginToken);
                        SdkCore.getInstance().setGuestMode(Boolean.FALSE);

                        // The database write goes through runAsync, so the finishStage call below
                        // does not wait for it to complete.
                        SdkCore.getInstance().runAsync(new Runnable() {
                            @Override
                            public void run() {
                                accountStore.saveUser(username,password,userId,displayName, loginToken,userType, System.currentTimeMillis(), 1);
                            }
                        });
                        // Passing false skips the login and upgrade events, so only the loading
                        // indicator is closed and the activity finishes.
                        RegisterSuccessStage.this.finishStage(false);
                    }

                    @Override
                    public void onLoginFailed(int errorCode, String errorMessage) {
                        RegisterSuccessStage.this.showError(errorMessage);
                    }
                }.connect();
            }
        });

        int textviewId=ResourceUtil.getViewId(context,"registersuccess_message");
        int bindId= ResourceUtil.getViewId(context,"garnetix_register_bind_text");
        messageView = (TextView) view.findViewById(textviewId);
        bindTextView=(TextView)view.findViewById(bindId);
        // The listener above reads accountStore only when a login succeeds, which is after this
        // assignment has run.
        accountStore=SdkCore.getInstance().getUserDatabase();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle data = getArguments();
        if (data != null) {
            username = data.getString("username");
            password = data.getString("password");
            email=data.getString("email");

            // Each line is a label, " : ", the value and CRLF. The email line is added only when
            // isNotBlank accepts the email, so an account without an email shows two lines.
            StringBuilder message = new StringBuilder();
            message.append(GarnetixString.username_hint).append(" : ").append(username).append("\r\n");
            message.append(GarnetixString.password_hint).append(" : ").append(password).append("\r\n");
            if(Validator.isNotBlank(email)){
                message.append(GarnetixString.email_hint).append(" : ").append(email).append("\r\n");
            }
            messageView.setText(message.toString());
            // bindHintEnabled is a static flag on SdkCore. It alone decides whether the bind hint
            // is shown or removed from the layout.
            if(SdkCore.bindHintEnabled){
                bindTextView.setVisibility(View.VISIBLE);
            }else{
                bindTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back passes true, so the login and upgrade events are posted before the activity closes.
        // The login button's success path does not post them.
        finishStage(true);
    }
}

/*
 * Carries the fields of one successful credential login onto the UI thread.
 * LoginTask.onLoginSuccess queues it. When it runs, it saves the login info through SdkCore again,
 * sets the session user id and token, leaves guest mode, and queues a LoginDispatchTask that saves
 * the user record. extraData is passed only to saveLoginInfo.
 */
package app.login.impl;

import app.core.SdkCore;

public class LoginSuccessTask implements Runnable{
    public final String userType;
    public final String password;
    public final LoginTask loginTask;
    public final String userId;
    public final String loginToken;
    public final String username;
    public final String displayName;
    public final String extraData;
    public LoginSuccessTask(final LoginTask loginTask, final String username, final String password, final String userId, final String displayName, final String loginToken, final String userType, final String extraData) {
        this.loginTask = loginTask;
        this.username = username;
        this.password = password;
        this.userId = userId;
        this.displayName = displayName;
        this.loginToken = loginToken;
        this.userType = userType;
        this.extraData = extraData;
    }
    
    public void run() {
        SdkCore.getInstance().saveLoginInfo(this.username, this.password, this.userId, this.displayName, this.loginToken, this.userType, this.extraData);
        // Setting the session info is the step that LoginTask's own success callback does not
        // perform.
        SdkCore.getInstance().setSessionInfo(this.userId, this.loginToken);
        SdkCore.getInstance().setGuestMode(Boolean.FALSE);
        SdkCore.getInstance().runOnUiThread(new LoginDispatchTask(this));
    }
}

package app.login.impl;

import app.core.SdkCore;

public class LoginSuccessTask implements Runnable{
    public final String cash;
    public final String displayName;
    public final LoginTask loginTask;
    public final String loginToken;
    public final String userEmail;
    public final String userId;
    public final String userType;
    public final String vip;
    public LoginSuccessTask(final LoginTask loginTask, final String userId, final String displayName, final String loginToken, final String userType, final String userEmail, final String cash, final String vip) {
        this.loginTask = loginTask;
        this.userId = userId;
        this.displayName = displayName;
        this.loginToken = loginToken;
        this.userType = userType;
        this.userEmail = userEmail;
        this.cash = cash;
        this.vip = vip;
    }
    
    public void run() {
        SdkCore.getInstance().saveLoginInfo(this.userId, this.displayName, this.loginToken, this.userType, this.userEmail, this.cash, this.vip);
        SdkCore.getInstance().setSessionInfo(this.loginToken, this.userEmail);
        SdkCore.getInstance().setGuestMode(Boolean.FALSE);
        SdkCore.getInstance().runOnUiThread(new LoginDispatchTask(this));
    }
}

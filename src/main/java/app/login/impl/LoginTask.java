package app.login.impl;

import app.core.SdkCore;

public class LoginTask extends app.sdk.net.LoginRequest
{
	public final LoginManager manager;
	
	public LoginTask(final LoginManager manager, final String nameInput, final String pwdInput) {
		super(nameInput, pwdInput);
		this.manager = manager;
	}
	@Override
	public void onLoginSuccess(final String userId, final String displayName, final String loginToken, final String userType, final String userEmail, final String cash, final String vip) {
		SdkCore.getInstance().saveLoginResult(userId, displayName, loginToken, userType, userEmail, cash, vip);
		SdkCore.getInstance().setLoginPending(Boolean.FALSE);
		SdkCore.getInstance().runOnUiThread(new LoginSuccessTask(this, userId, displayName, loginToken, userType, userEmail, cash, vip));
		LoginManager.dismissLoadingDialog(this.manager);
	}
	
	public void onLoginFailed(final int code, final String message) {
		SdkCore.getInstance().showMessage(message);
		LoginManager.dismissLoadingDialog(this.manager);
	}
}

/*
 * Credential login request bound to a LoginManager; the superclass takes the entered name and
 * password. On success it stores the login, leaves guest mode, queues LoginSuccessTask on the UI
 * thread and hides the manager's loading dialog. On failure it shows the message as a toast and
 * hides the dialog.
 */
package app.login.impl;

import app.core.SdkCore;

public class LoginTask extends app.net.LoginTask
{
	public final LoginManager manager;
	
	public LoginTask(final LoginManager manager, final String nameInput, final String pwdInput) {
		super(nameInput, pwdInput);
		this.manager = manager;
	}
	@Override
	public void onLoginSuccess(final String username, final String password, final String userId, final String displayName, final String loginToken, final String userType, final String extraData) {
		SdkCore.getInstance().saveLoginInfo(username, password, userId, displayName, loginToken, userType, extraData);
		SdkCore.getInstance().setGuestMode(Boolean.FALSE);
		SdkCore.getInstance().runOnUiThread(new LoginSuccessTask(this, username, password, userId, displayName, loginToken, userType, extraData));
		LoginManager.dismissLoadingDialog(this.manager);
	}
	
	public void onLoginFailed(final int code, final String message) {
		SdkCore.getInstance().showToast(message);
		LoginManager.dismissLoadingDialog(this.manager);
	}
}

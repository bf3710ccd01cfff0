/*
 * Final UI-thread step of a credential login: queued by LoginSuccessTask, it fetches the user
 * database from SdkCore, keeps it on the owning LoginManager, and saves the account fields with
 * the current time.
 */
package app.login.impl;

import app.core.SdkCore;

public class  LoginDispatchTask implements Runnable{
    public final LoginSuccessTask loginSuccess;
    public LoginDispatchTask(final LoginSuccessTask loginSuccess) {
        this.loginSuccess = loginSuccess;
    }
    public void run() {
        this.loginSuccess.loginTask.manager.userDatabase = SdkCore.getInstance().getUserDatabase();
        this.loginSuccess.loginTask.manager.userDatabase.saveUser(this.loginSuccess.username, this.loginSuccess.password, this.loginSuccess.userId, this.loginSuccess.displayName, this.loginSuccess.loginToken, this.loginSuccess.userType, System.currentTimeMillis(), 1);
    }
}

/*
 * Binds an email to an account and reports the outcome through two abstract callbacks. On success,
 * the email given to the constructor is passed back.
 */
package app.net;

import app.auth.Md5;

import com.garnetix.network.Response;

public abstract class BindEmailRequest extends BaseRequest {
    public BindEmailRequest(String userName, String password, String email, String from, String userId, String loginToken) {
        setRequestAddress(ApiUtil.getApiBaseUrl("user") + "/api/usercenter/bind_email");
        // A null from sends the username, the Md5-hashed password and the email. Otherwise the
        // request identifies the user by user id and login token and sends from as type.
        if(from == null){
            addParam("username", userName);
            addParam("password", Md5.md5(password));
            addParam("email", email);
        }else{
            addParam("email", email);
            addParam("user_id", userId);
            addParam("login_token", loginToken);
            addParam("type",from);
        }
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int resultCode = result.getCode();
                if (resultCode == 0) {
                    onBindSuccess(email);
                } else {
                    String errorMsg = ApiUtil.getErrorMessage(resultCode);
                    onBindFailed(resultCode, errorMsg);

                }
            }
        });
    }

    public abstract void onBindSuccess(String email);
    public abstract void onBindFailed(int resultCode, String errorMsg);
}

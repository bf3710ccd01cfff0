/*
 * Stored login state: account name, password, user id and login token, the tourist id and token,
 * user type, and markers such as click-none-login, first login, fast login, last login time, last
 * stage, mode and type. It extends Module, so it also has init and release.
 */
package app.login.api;

public abstract interface LoginSession extends Module
{
    public abstract String getPassword();

    public abstract String getTouristLoginToken();

    public abstract String getTouristUserId();

    public abstract String getUserId();

    public abstract String getUserType();

    public abstract String getUsername();

    public abstract Boolean isClickNoneLogin();

    /**
     * Stores the user id, display name and login token together as one record.
     */
    public abstract void saveLoginInfo(String userId, String displayName, String loginToken);

    public abstract void setClickNoneLogin(Boolean clickNoneLogin);

    public abstract void setPassword(String password);

    /**
     * Stores the tourist user id and its token as a pair.
     */
    public abstract void setTouristCredentials(String userId, String loginToken);

    public abstract void setUserType(String userType);

    public abstract void setUsername(String username);

    public abstract void setFirstLogin(Boolean firstLogin);

    public abstract void setLastLoginTime(String time);

    public abstract void setEmail(String email);

    public abstract String getLoginToken();

    public abstract void setLastStage(String stage);

    public abstract void setFastLogin(boolean fastLogin);

    public abstract void setLoginMode(String loginMode);

    public abstract void setLoginType(String loginType);
}

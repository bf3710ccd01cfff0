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

    public abstract void saveLoginInfo(String paramString1, String paramString2, String paramString3);

    public abstract void setClickNoneLogin(Boolean paramBoolean);

    public abstract void setPassword(String paramString);

    public abstract void setTouristCredentials(String paramString1, String paramString2);

    public abstract void setUserType(String paramString);

    public abstract void setUsername(String paramString);

    public abstract void setFirstLogin(Boolean paramBoolean);

    public abstract void setLastLoginTime(String paramString);

    public abstract void setEmail(String paramString);

    public abstract String getLoginToken();

    public abstract void setLastStage(String paramString);

    public abstract void setFastLogin(boolean fastLogin);

    public abstract void setLoginMode(String loginMode);

    public abstract void setLoginType(String loginType);
}

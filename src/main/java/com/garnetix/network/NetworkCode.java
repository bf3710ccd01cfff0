/*
 * Defines the integer result codes used by the network layer, both its own and those returned by
 * the server. They are grouped as follows: zero meaning no error; positive codes 1 to 6; and
 * negative codes for the server, accounts, email binding, third-party login and payment. Some
 * names share a value, so a check against one of them also matches the other.
 */
package com.garnetix.network;

import com.garnetix.utils.NotProguard;

public class NetworkCode implements NotProguard {

    /**
     * Zero means success. The positive codes 1 to 6 that follow are a separate set from the
     * negative codes below.
     */
    public static final int NO_ERROR = 0;
    public static final int NETWORK_NOT_AVAILABLE = 1;
    public static final int NETWORK_TIMED_OUT = 2;
    public static final int NETWORK_INTERRUPTED = 3;
    public static final int UNKNOWN_SERVER_ERROR = 4;
    public static final int UNKNOWN_HOST_ERROR = 5;
    public static final int PARSE_JSON_ERROR = 6;

    public static final int REQUEST_PARAMETER_ERROR = -5;
    public static final int SERVER_ERROR = -10;
    public static final int INTERFECE_UNAUTHORIZED_ACCESS = -15;
    public static final int REQUEST_NOTRECOGNIZED = -17;

    /**
     * Has the same value, -10, as SERVER_ERROR, so a result of -10 equals both constants.
     */
    public static final int CLIENT_ERROR = -10;
    public static final int CLIENT_REQUEST_APPID_ERROR = -6;
    /**
     * Has the same value, -5, as REQUEST_PARAMETER_ERROR, so a comparison against either one
     * matches both.
     */
    public static final int PARAMS_ERROR = -5;

    /**
     * The value -8 is unrelated to SEVENGA_ERROR_ALREADY_IS_FORMAL_USER below, whose value is
     * -8001.
     */
    public static final int UNAUTHORIZED_ACCESS = -8;
    public static final int SEVENGA_ERROR_ALREADY_IS_FORMAL_USER = -8001;
    public static final int TOKEN_INVALID = -16;
    public static final int ACCOUNT_F_N_LEGAL = -100;
    public static final int PASS_F_N_LEGAL = -101;
    public static final int ACCOUNT_DISPEAR = -103;
    public static final int USERNAME_PASSWORD_ERROR = -104;
    public static final int CANOT_REGIST = -105;
    public static final int REIGST_ERROR = -106;
    public static final int USERNAME_EXISTS = -107;
    public static final int ACCOUNT_VERTIFY_ERROR = -108;
    public static final int FORBIDDEN_REGIST = -50001;
    public static final int FORBIDDEN_LOGIN = -50002;
    public static final int BIND_MUCHACCOUNT = -30002;// 绑定多个游戏账号，one game one account

    public static final int BOUND_EMAIL_ALREADY = -120; // 邮箱已经绑定了了该游戏
    public static final int EMAIL_FORMAT_INCORRECT = -116;// 邮箱格式不正确
    public static final int EMAIL_HAS_BEEN_BOUND = -117;// 邮箱已被绑定
    public static final int EMAIL_NOT_REGISTERED = -118;// 邮箱未注册


    /**
     * The third-party platform codes share the -28000 range, apart from NOTSET_TWITTER_CONF at
     * -30000.
     */
    public static final int TP_TOKEN_INVALID = -28001;// sdk client token失效或非法
    public static final int NOTSET_TWITTER_CONF = -30000;// 未配置twitter的wb2topic参数
    public static final int VERTIFY_THIREDPLATFORM_ERROR = -28002; // 第三方平台验证失败或参数错误
    public static final int TP_NUMBER_ALREADY_BIND = -28003; // 该第三方平台账号已经绑定了游戏账号

    /**
     * The payment codes -19032 to -19034 cover order lookup and verification, while -23002 covers
     * the payment result itself.
     */
    public static final int PAY_VERIFY_ORDER_FAILED = -19033; // 订单校验失败
    public static final int PAY_VERIFY_ORDER_TIMED_OUT = -19034; // 校验超时
    public static final int PAY_ORDERID_NOT_EXISTS = -19032; //订单号不存在
    public static final int PAY_TIMED_OUT = -23002;//支付超时，没有接受到支付结果，请确认订单状态并重新支付
}

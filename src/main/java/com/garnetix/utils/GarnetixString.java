/*
 * Holds public static, non-final String fields with no initial values, so each reads null until
 * other code assigns it. After that, every reader in the process sees the assigned text. The class
 * has no methods and implements only the NotProguard marker.
 */
package com.garnetix.utils;

public class GarnetixString implements NotProguard {

    /**
     * Other code refers to these fields by name, so a rename must change every use, including of
     * spellings such as reigst_error.
     */
    public static String network_invalid_relogin;
    public static String token_invalid;
    public static String tp_token_invalid;
    public static String unauthorized_access;
    public static String interfece_unauthorized_access;
    public static String request_parameter_error;
    public static String request_notrecognized;
    public static String client_error;
    public static String upgrade_success;
    public static String forbidden_regist;
    public static String reigst_error;
    public static String tp_number_already_bind;
    public static String account_dispear;
    public static String client_request_appid_error;
    public static String network_email_not_exists;

    // login + regist
    public static String password_format_incorrect;
    public static String password_blank;
    public static String username_format_incorrect;
    public static String username_blank;

    // forget password
    public static String email_format_incorrect;
    public static String email_blank;
    public static String email__inconsistent;

    // others
    public static String network_not_available;
    public static String network_login_password_incorrect;
    public static String network_register_username_exists;
    public static String network_email_has_been_bound;

    /**
     * The groups from here on have no heading comment; like the rest, they carry no default text.
     */
    public static String username_hint;
    public static String password_hint;
    public static String email_hint;
    public static String please_accept_agreement;
    public static String bound_account_already;
    public static String bound_email_already;

    public static String canot_regist;
    public static String forbidden_login;
    public static String vertify_thiredplatform_error;
    public static String account_vertify_error;
    public static String displayname_blank;
    public static String displayname_format_incorrect;
    public static String bind_muchaccount;
    public static String account_f_n_legal;
    public static String network_timed_out;

    public static String email_not_registered;
    public static String pass_f_n_legal;
    public static String alreay_upgrade;
    public static String notset_twitter_conf;

    public static String network_unknown_error;

    /**
     * Assigning any of these replaces the text for every later reader, since the fields are static
     * and shared.
     */
    public static String pay_orderid_not_exists;
    public static String pay_timed_out;
    public static String pay_verify_order_timed_out;
    public static String pay_verify_order_failed;
    
    /**
     * Like every field here, these stay null until assigned, so code that shows them before setup
     * gets null.
     */
    public static String network_loading_login;
    public static String network_loading_loading;
    public static String network_loading_pay;
}

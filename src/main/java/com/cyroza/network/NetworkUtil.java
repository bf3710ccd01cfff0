/*
 * Addresses and request data of the statistics pingbacks: the statistic host is the API host of
 * the run config's domain setting (ApiUtil), its backup the API backup host, and the data string
 * the signed, encrypted parameters every request carries as "a".
 */
package com.cyroza.network;

import android.net.Uri;

import java.net.InetAddress;
import java.util.Map;

import app.auth.Logger;
import app.net.ApiUtil;

public final class NetworkUtil {

    /** Backup statistic host (host[:port], no scheme), from the API backup address. */
    public static String backupStatisticHost = Uri.parse(ApiUtil.getBackupBaseUrl()).getEncodedAuthority();

    private NetworkUtil() {
    }

    /** The statistic host: scheme, host and port, no trailing slash. */
    public static String getStatisticHostAddress() {
        return ApiUtil.getApiBaseUrl("");
    }

    /** The address the statistic host resolves to, or its name when it does not resolve. */
    public static String getHostIP() {
        String host = Uri.parse(getStatisticHostAddress()).getHost();
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            Logger.warn("NetworkUtil", "Cannot resolve " + host);
            return host;
        }
    }

    /** The parameters signed and encrypted into the value of "a". */
    public static String makeDataString(Map<String, String> params) {
        return ApiUtil.buildSignedParams(getStatisticHostAddress(), params);
    }
}

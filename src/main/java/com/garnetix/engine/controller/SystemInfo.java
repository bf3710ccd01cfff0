/*
 * Collects a snapshot of device, network, locale and app details for the SDK and exposes them as
 * string maps. The constructor fills most public fields once from the run config's context. The
 * connection type in the simple map, the attribution id and the advertising id are read later
 * through the SdkCore context instead. The advertising id and the hashed device id are computed
 * lazily on first use by getUdid or getadid and then cached in advertId and udid.
 * getTotalSystemInfo copies every public String field into a map by reflection, so adding such a
 * field adds it to that map.
 */
package com.garnetix.engine.controller;

import app.auth.Logger;
import app.auth.Md5;
import app.core.SdkCore;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.utils.NotProguard;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/***
 * Data object to retrieve all kind of system info for the SDK.
 */
public class SystemInfo implements NotProguard {

    /**
     * Column read from the attribution content provider below; a missing provider or an empty
     * result yields an empty string instead of a value.
     */
    private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    private static final Uri ATTRIBUTION_ID_CONTENT_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    /**
     * Stays null until generateUAdid runs; afterwards it holds the advertising id or "NO_ADID",
     * never null.
     */
    public String advertId = null;
    public String os_name;
    public String os_version;
    public String os_lang;
    public String ip;
    public String mobile_operator;
    public String carrier;
    public String brand;
    public String manufacturer;
    public String model;
    public String connection_type;
    public String mac;
    public String country;
    /**
     * Filled as height, width and density joined by "x"; see init.
     */
    public String screen_resolution;
    public String android_id;
    public String device_serial;
    public String app_version;
    /**
     * Private, so the reflective dump in getTotalSystemInfo leaves it out; only
     * getSimpleSystemInfo puts it in a map.
     */
    private String udid;

    /**
     * Collection happens eagerly here; values that need the advertising id are left for
     * generateUAdid.
     */
    public SystemInfo(GarnetixRunConfig config) {
        init(config.getContext());
    }

    private String getConnectionType() {
        // Unlike init, this reads the network state at call time, so getSimpleSystemInfo reports
        // the current connection rather than the one seen at construction; for example, Wi-Fi
        // gives "WIFI" and no active network gives "NO_NETWORK".
        ConnectivityManager connMgr = (ConnectivityManager) SdkCore.getInstance()
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return info == null ? "NO_NETWORK" : info.getTypeName();
    }

    private String getFacebookAttributionId() {
        ContentResolver contentResolver =  SdkCore.getInstance().getContext().getContentResolver();
        String[] projection = {ATTRIBUTION_ID_COLUMN_NAME};
        // A null cursor means the provider is not present; both that case and an empty result
        // return an empty string, and the cursor is closed before each return that follows a
        // successful query.
        Cursor c = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if (c == null) {
            return "";
        }
        if (!c.moveToFirst()) {
            c.close();
            return "";
        }
        String attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
        c.close();
        return attributionId;
    }

    private String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in interface enumeration order, which may be
            // IPv4 or IPv6 depending on the device; a SocketException or no such address gives
            // "UNKNOWN_IP".
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignore) {
        }
        return "UNKNOWN_IP";
    }

    public static String getUserCountry(Context context) {
        try {
            // Prefers the SIM's ISO country code and consults the network's only when the phone
            // type is not CDMA; any exception, such as a missing telephony service, yields null.
            // Example: SIM code "US" returns "us"; an empty SIM code on a GSM phone on network
            // "de" returns "de".
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                final String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception ignore) {}
        return null;
    }

    private void init(Context context) {
        // Each value is read once here, and no other method reassigns these fields.
        TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Get information
        os_name = "Android";
        os_version = Build.VERSION.RELEASE;
        os_lang = Locale.getDefault().getLanguage();
        ip = getLocalIpAddress();
        mac = wifiManager.getConnectionInfo().getMacAddress();
        connection_type = (info == null) ? "NO_NETWORK" : info.getTypeName();
        // Height first, then width, then density: a display 1920 high and 1080 wide at 480 dpi
        // gives "1920x1080x480".
        screen_resolution = wm.getDefaultDisplay().getHeight() + "x" + wm.getDefaultDisplay().getWidth()
                + "x" + dm.densityDpi;
        mobile_operator = telephoneManager.getSimOperatorName();
        carrier = telephoneManager.getNetworkOperatorName();
        brand = Build.BRAND;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Before GINGERBREAD the placeholder "NO_SERIAL" is used; this value also feeds the
        // fallback hash in generateUDID.
        device_serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.SERIAL : "NO_SERIAL";
        // Null when no two-letter code is found or it is not made only of ASCII letters.
        country = getCountryISO(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Joins version name and code, e.g. name "1.2.0" and code 12 give "1.2.0_12"; if the
            // lookup fails the field stays null, which getTotalSystemInfo maps to an empty string.
            app_version = packageInfo.versionName + "_" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
    }


    public boolean isLetters(String text) {
        // Requires at least one ASCII letter and nothing else; the pattern is compiled on every
        // call.
        Pattern letters = Pattern.compile("^[A-Za-z]+$");
        java.util.regex.Matcher matcher = letters.matcher(text);
        return matcher.matches();
    }

    public void generateUAdid() {
        // Works only once per object: after udid is set, later calls return immediately.
        if (udid == null) {
            AdvertisingIdClient.Info advertisingIdInfo = null;
            try {
                // The Play services call blocks and throws when made on the main thread or when
                // the service is unavailable; every failure is swallowed, leaving advertId null so
                // generateUDID takes its fallback.
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(SdkCore.getInstance().getContext());
            } catch (Exception ignore) {
            }
            if (advertisingIdInfo != null) {
                try {
                    advertId = advertisingIdInfo.getId();
                } catch (Exception ignore) {

                }
            }
            udid = generateUDID();
        }
    }

    public String generateUDID() {
        StringBuilder udid = new StringBuilder();
        // With an advertising id the hash covers only that id; without it, advertId becomes
        // "NO_ADID" and the hash covers android_id, device_serial and that marker. Example:
        // android_id "abc" and serial "123" hash the string "abc123NO_ADID".
        if (advertId == null) {
            this.advertId = "NO_ADID";
            udid.append(android_id).append(device_serial);
        }
        return Md5.md5(udid.append(advertId).toString());
    }

    public String getCountryISO(Context context) {
        String country = getUserCountry(context);
        // Only codes made entirely of letters pass; anything else becomes null.
        if (country == null || !isLetters(country)) {
            return null;
        } else {
            return country;
        }
    }

    public Map<String, String> getSimpleSystemInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_id", SdkCore.getInstance().getAppId());
        map.put("udid", getUdid());
        map.put("connection_type", getConnectionType());
        return map;
    }

    public Map<String, String> getTotalSystemInfo() {
        // Forces generateUAdid so advertId is filled before the fields are copied.
        getUdid(); //ensure udid is get.
        Map<String, String> map = new HashMap<String, String>();
        try {
            // getFields returns public fields only, so the private udid and constants are skipped;
            // null values become empty strings.
            Field[] fields = getClass().getFields();
            for (Field field : fields) {
                Object obj = field.get(this);
                if (field.getType() == String.class)
                    map.put(field.getName(), obj == null ? "" : (String) obj);
            }
            // If reflection or the attribution query throws, the map is returned with whatever was
            // added before the failure.
            map.put("app_id", SdkCore.getInstance().getAppId());
            map.put("facebook_aid", getFacebookAttributionId());
        } catch (Exception e) {
            Logger.logException(e);
            Logger.warn("SystemInfo", "Make SystemInfoMap Failed.");
        }
        return map;
    }

    public String getUdid() {
        if (udid == null) {
            generateUAdid();
        }
        return udid;
    }

    public String getadid() {
        // Because generation always leaves advertId non-null, only the first call can trigger it;
        // later calls return the cached value.
        if (advertId == null) {
            generateUAdid();
        }
        return advertId;
    }

}

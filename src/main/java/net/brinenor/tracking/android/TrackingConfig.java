/*
 * Holds the SDK's static settings, read from the app's manifest meta-data: a dev flag, an optional
 * collector override and the dispatch interval. It builds the install and opt-out URLs. Each URL
 * carries one "_track" parameter, a URL-encoded, unpadded Base64 form of a parameter string, and a
 * "_cx" signature computed over that same encoded string. getScheme and getHost reflect the
 * manifest only after initDevMode has run. Before that they return https and the production hosts.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class TrackingConfig {

    private static final String CHARSET_NAME = "UTF-8";
    private static final String DEV_META_KEY = "net.brinenor.tracking.android.DEV";
    private static final String SALT = "<SIGNING_SALT>";

    /**
     * Key for the three host and path maps below.
     */
    enum Endpoint {
        Install, Optout, Configuration;
    }

    private static final Map<Endpoint, String> PRODUCTION_HOSTS = new HashMap<Endpoint, String>();
    private static final Map<Endpoint, String> DEV_HOSTS = new HashMap<Endpoint, String>();
    private static final Map<Endpoint, String> PATHS = new HashMap<Endpoint, String>();

    /**
     * devMode and collector are assigned only by initDevMode.
     */
    private static boolean devMode = false;

    private static final String DISPATCH_INTERVAL_META_KEY
            = "net.brinenor.tracking.android.DISPATCH_INTERVAL";
    private static final int DEFAULT_DISPATCH_INTERVAL = 60;

    /**
     * Scheme and host, with port, that stand in for every endpoint's, e.g. "http://127.0.0.1:8080";
     * without it the named hosts stay.
     */
    private static final String COLLECTOR_META_KEY = "net.brinenor.tracking.android.COLLECTOR";
    private static Uri collector = null;

    static {
        PRODUCTION_HOSTS.put(Endpoint.Install, "in.collector.example");
        PRODUCTION_HOSTS.put(Endpoint.Optout, "collector.example");
        PRODUCTION_HOSTS.put(Endpoint.Configuration, "tm.collector.example");

        DEV_HOSTS.put(Endpoint.Install, "dev-in.collector.example");
        DEV_HOSTS.put(Endpoint.Optout, "dev.collector.example");
        DEV_HOSTS.put(Endpoint.Configuration, "dev-tm.collector.example");

        PATHS.put(Endpoint.Install, "install");
        PATHS.put(Endpoint.Optout, "optout");
        PATHS.put(Endpoint.Configuration, "gc");
    }

    /**
     * Each call reads the manifest again. A missing collector key resets any earlier override to
     * null.
     */
    static void initDevMode(Context context) {
        devMode = isDevMode(context);
        Bundle metaData = getMetaData(context);
        String value = metaData != null ? metaData.getString(COLLECTOR_META_KEY) : null;
        collector = value != null ? Uri.parse(value) : null;
    }

    static String getScheme() {
        return collector != null ? collector.getScheme() : "https";
    }

    static String getHost(Endpoint endpoint) {
        if (collector != null) {
            return collector.getEncodedAuthority();
        }
        // The dev flag chooses which host table is used.
        return (devMode ? DEV_HOSTS : PRODUCTION_HOSTS).get(endpoint);
    }

    static String getPath(Endpoint endpoint) {
        return PATHS.get(endpoint);
    }

    static String buildInstallUrl(String appId, String advertisingId, String appVersion) {
        String query = "";
        try {
            // URLEncoder turns Base64 '+' and '/' into %2B and %2F. appendQueryParameter then
            // encodes the '%' again, so '+' appears in the URL as %252B.
            query = URLEncoder.encode(buildInstallQuery(appId, advertisingId, appVersion), CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            Logger.warn("Failed to encode.", e);
        }

        return new Uri.Builder()
                .scheme(getScheme())
                .encodedAuthority(getHost(Endpoint.Install))
                .path(getPath(Endpoint.Install))
                .appendQueryParameter("_track", query)
                .appendQueryParameter("_cx", sign(query))
                .toString();
    }

    /**
     * Same layout as the install URL. The opt-out query also carries a timestamp shifted by
     * offset.
     */
    static String buildOptoutUrl(String appId, String advertisingId, String appVersion, long offset) {
        String query = "";
        try {
            query = URLEncoder.encode(buildOptoutQuery(appId, advertisingId, appVersion, offset), CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            Logger.warn("Failed to encode.", e);
        }

        return new Uri.Builder()
                .scheme(getScheme())
                .encodedAuthority(getHost(Endpoint.Optout))
                .path(getPath(Endpoint.Optout))
                .appendQueryParameter("_track", query)
                .appendQueryParameter("_cx", sign(query))
                .toString();
    }

    /**
     * Interval in seconds, defaulting to 60 when meta-data or the key is missing. DispatchQueue uses
     * it as both the initial delay and the period, so it must be positive.
     */
    static int getDispatchInterval(Context context) {
        Bundle metaData = getMetaData(context);
        // Bundle.getInt also returns 60 when the key holds a value of another type.
        return metaData != null
                ? metaData.getInt(DISPATCH_INTERVAL_META_KEY, DEFAULT_DISPATCH_INTERVAL)
                : DEFAULT_DISPATCH_INTERVAL;
    }

    static String getStreamName() {
        // The suffix "-dev" is added only when the dev flag is on.
        return devMode ? "nextrackstream-dev" : "nextrackstream";
    }

    private static boolean isDevMode(Context context) {
        Bundle metaData = getMetaData(context);
        return metaData != null && metaData.getBoolean(DEV_META_KEY, false);
    }

    private static Bundle getMetaData(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and the callers treat null
            // as "use defaults".
            return  info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Failed to get MetaData.", e);
        }
        return null;
    }

    // Signature of the query: salted SHA-256, Base64 without trailing padding.
    private static String sign(String query) {
        // The salt is appended after the query before hashing. The 44-character Base64 digest
        // loses its single '=', leaving 43 characters.
        return stripPadding(Digest.toBase64Digest(query + SALT));
    }

    private static String encodeBase64(String in) {
        // Uses the standard alphabet with '+' and '/'. For example, "ab" encodes to "YWI=" and is
        // returned as "YWI".
        String base64 = Base64.encodeToString(in.getBytes(), Base64.NO_WRAP);
        return stripPadding(base64);
    }

    // Removes trailing '=' characters.
    private static String stripPadding(String base64) {
        while (base64.substring(base64.length() - 1).equals("=")) {
            base64 = base64.substring(0, base64.length() - 1);
        }
        return base64;
    }

    private static String buildOptoutQuery(String appId, String advertisingId, String appVersion, long offset) {
        // Epoch seconds plus offset seconds: a clock reading of 1000 s with offset -5 sends "_a"
        // as 995.
        long now = System.currentTimeMillis() / 1000L + offset;
        return encodeBase64(new UrlParamBuilder()
                .addStringParam("_y", appId)
                .addStringParam("_t", advertisingId)
                .addStringParam("_l", Locale.getDefault().toString())
                .addStringParam("_s", Nex8Tracking.VERSION)
                .addStringParam("_b", appVersion)
                .addStringParam("_o", Build.VERSION.RELEASE)
                .addIntParam("_p", 2)
                .addStringParam("_d", Build.DEVICE)
                .addStringParam("_m", Build.MODEL)
                .addLongParam("_a", now)
                .build());
    }

    /**
     * Same fields and order as the opt-out query, without the "_a" timestamp.
     */
    private static String buildInstallQuery(String appId, String advertisingId, String appVersion) {
        return encodeBase64(new UrlParamBuilder()
                .addStringParam("_y", appId)
                .addStringParam("_t", advertisingId)
                .addStringParam("_l", Locale.getDefault().toString())
                .addStringParam("_s", Nex8Tracking.VERSION)
                .addStringParam("_b", appVersion)
                .addStringParam("_o", Build.VERSION.RELEASE)
                .addIntParam("_p", 2)
                .addStringParam("_d", Build.DEVICE)
                .addStringParam("_m", Build.MODEL)
                .build());
    }
}

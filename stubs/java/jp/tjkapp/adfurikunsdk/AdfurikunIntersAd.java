/*
 * Stand-in for the Adfurikun SDK's interstitial ads (not served). It keeps the settings it is given
 * and logs each request for an ad; no ads are served here, so nothing is shown.
 */
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdfurikunIntersAd {

    private static final List<String> APP_IDS = new ArrayList<String>();

    /**
     * Adds a setting at the next index. The other arguments shape how a served ad would look.
     */
    public static synchronized void addIntersAdSetting(Activity activity, String appId, String title, int frequency,
            int max, String closeText, String cancelText) {
        APP_IDS.add(appId);
    }

    /**
     * The listener hears of a closed ad; with none served it is never called.
     */
    public static synchronized void showIntersAd(Activity activity, int index, Object listener) {
        String appId = index < APP_IDS.size() ? APP_IDS.get(index) : null;
        Log.i("adfurikun", "Interstitial " + appId + ": no ad to show.");
    }
}

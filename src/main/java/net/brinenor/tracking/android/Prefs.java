/*
 * Wraps one private SharedPreferences file with three keys: a first-open flag, the saved install
 * referrer and a referrer-sent flag. OpenedAppAction and DefaultTracker read and write these keys
 * across launches. Change listeners are registered on the same file, so writes to the referrer key
 * reach PrefsChangeListener. Writes use apply, which stores the change in memory at once and
 * writes it to disk in the background.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

class Prefs {

  private static final String PREFS_NAME = "Nex8TrackingPreferences";
  private static final String KEY_FIRST_OPEN = "net.brinenor.tracking.android.open.app.first";
  private static final String KEY_REFERRER = "net.brinenor.tracking.android.install.referrer";
  private static final String KEY_REFERRER_SENT = "net.brinenor.tracking.android.sent.install.referrer";

  static boolean isFirstOpen(Context context) {
    // Defaults to true, so a fresh install, with no key yet, counts as a first open.
    return getPrefs(context).getBoolean(KEY_FIRST_OPEN, true);
  }

  static void markOpened(Context context) {
    getPrefs(context).edit().putBoolean(KEY_FIRST_OPEN, false).apply();
  }

  static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
    getPrefs(context).registerOnSharedPreferenceChangeListener(listener);
  }

  static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
    getPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);
  }

  static boolean isReferrerKey(String key) {
    // PrefsChangeListener uses this to ignore changes to the other keys in this file.
    return KEY_REFERRER.equals(key);
  }

  static void saveReferrer(Context context, String referrer) {
    getPrefs(context).edit().putString(KEY_REFERRER, referrer).apply();
  }

  static String getReferrer(Context context) {
    // Returns an empty string when no referrer was saved; events then carry that empty value.
    return getPrefs(context).getString(KEY_REFERRER, "");
  }

  static boolean hasReferrer(Context context) {
    // Tests only for the key's presence, so a saved empty string still counts as having a
    // referrer.
    return getPrefs(context).contains(KEY_REFERRER);
  }

  static boolean isReferrerSent(Context context) {
    // Defaults to false until sendReferrer sets it.
    return getPrefs(context).getBoolean(KEY_REFERRER_SENT, false);
  }

  static void markReferrerSent(Context context) {
    getPrefs(context).edit().putBoolean(KEY_REFERRER_SENT, true).apply();
  }

  private static SharedPreferences getPrefs(Context context) {
    // Every helper reopens the file by name; MODE_PRIVATE keeps it readable only by this app.
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}

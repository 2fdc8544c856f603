/*
 * Waits for the install referrer to be written to preferences and then tracks it once.
 */
package net.brinenor.tracking.android;

import android.content.SharedPreferences;

class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

  final DefaultTracker tracker;

  PrefsChangeListener(DefaultTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
    if (!Prefs.isReferrerKey(key)) {
      return;
    }
    Logger.debug("onSharedPreferenceChanged: " + key);
    // Unregisters before tracking so a second write of the referrer key does not send again.
    Prefs.unregisterListener(tracker.context, tracker.prefsListener);
    tracker.trackReferrer(sp.getString(key, ""));
  }
}

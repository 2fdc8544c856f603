/*
 * Counts open activities to measure how long the app stays in the foreground, in seconds.
 */
package net.brinenor.tracking.android;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

class SessionTracker {

  /**
   * Activities are keyed by hashCode, so start and stop must be called with the same instance.
   */
  private Set<Integer> openActivities = new HashSet<>();
  private long sessionStart = 0;

  void trackStart(Activity activity) {
    if (activity != null) {
      // Only the first activity to start sets the start time; later ones join the running session.
      if (0 == openActivities.size()) {
        sessionStart = System.currentTimeMillis();
      }
      openActivities.add(activity.hashCode());
    }
  }

  /**
   * @return Session length in seconds once the last open activity stops, otherwise -1
   */
  long trackStop(Activity activity) {
    // Stopping an activity that was never started, or stopping it twice, returns -1 because remove
    // fails. Integer division truncates, so 1999 ms counts as 1 second.
    if (activity != null && openActivities.remove(activity.hashCode()) && 0 == openActivities.size()) {
      return (System.currentTimeMillis() - sessionStart) / 1000;
    }
    return -1;
  }
}

/*
 * Sends an install referrer that PrefsChangeListener picked up, once the config arrives. No paused
 * check is made.
 */
package net.brinenor.tracking.android;

class ReferrerAction implements DefaultTracker.ResponseListener {

  final DefaultTracker tracker;
  final String referrer;

  ReferrerAction(DefaultTracker tracker, String referrer) {
    this.tracker = tracker;
    this.referrer = referrer;
  }

  @Override
  public void onResponse(ServerConfig config) {
    tracker.sendReferrer(config, referrer);
  }
}

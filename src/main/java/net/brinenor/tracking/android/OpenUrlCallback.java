/*
 * Receives the advertising id and opens the install tracking page built from the tracking id, that
 * advertising id and the app version.
 */
package net.brinenor.tracking.android;

class OpenUrlCallback implements ResultCallback<String> {

  final DefaultTracker tracker;

  OpenUrlCallback(DefaultTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onResult(String result, Exception e) {
    // A failed ad-id fetch opens no page.
    if (e != null) {
      return;
    }

    // Unlike the event path, no server config is fetched here; the URL uses only values already at
    // hand.
    String url = TrackingConfig.buildInstallUrl(tracker.trackingId, result, tracker.getAppVersion());
    tracker.openUrl(url);
  }
}

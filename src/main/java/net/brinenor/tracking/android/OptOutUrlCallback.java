/*
 * Receives the advertising id for a caller that wants the opt-out URL returned, not opened, and
 * starts the config fetch that builds it.
 */
package net.brinenor.tracking.android;

class OptOutUrlCallback implements ResultCallback<String> {

  final DefaultTracker tracker;
  final Nex8Tracker.Callback callback;

  OptOutUrlCallback(DefaultTracker tracker, Nex8Tracker.Callback callback) {
    this.tracker = tracker;
    this.callback = callback;
  }

  @Override
  public void onResult(String result, Exception e) {
    if (e != null) {
      // The caller still gets an answer when the id fetch fails; an empty string marks that
      // failure.
      callback.onGetOptoutUrl("");
      return;
    }

    tracker.configManager.fetchConfigAsync(result, new OptOutUrlSendCallback(this, result));
  }
}

/*
 * Takes the advertising id from the id fetch and uses it to load the server config, passing the
 * waiting action on through a SendCallback. If the id fetch fails, it logs a warning and drops the
 * action.
 */
package net.brinenor.tracking.android;

class AdIdCallback implements ResultCallback<String> {

  final DefaultTracker tracker;
  final DefaultTracker.ResponseListener callback;

  AdIdCallback(DefaultTracker tracker, DefaultTracker.ResponseListener callback) {
    this.tracker = tracker;
    this.callback = callback;
  }

  @Override
  public void onResult(String result, Exception e) {
    if (e != null) {
      Logger.warn("Cannot tracking.", e);
      return;
    }

    tracker.configManager.fetchConfigAsync(result, new SendCallback(this));
  }
}

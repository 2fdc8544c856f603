/*
 * Receives the advertising id for an opt-out request and loads the config with it. A failed id
 * fetch does nothing.
 */
package net.brinenor.tracking.android;

class OptOutCallback implements ResultCallback<String> {

  final DefaultTracker tracker;

  OptOutCallback(DefaultTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onResult(String result, Exception e) {
    if (e != null) {
      return;
    }

    tracker.configManager.fetchConfigAsync(result, new OptOutSendCallback(this, result));
  }
}

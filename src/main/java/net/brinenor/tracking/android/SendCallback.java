/*
 * Final gate before an action runs: it passes the loaded config to the waiting action.
 */
package net.brinenor.tracking.android;

class SendCallback implements ConfigManager.ConfigListener {

  final AdIdCallback parent;

  SendCallback(AdIdCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onConfigLoaded(ServerConfig config) {
    // A failed config load and an opted-out user are treated the same: nothing is tracked.
    if (config == null || config.optedOut) {
      Logger.warn("Cannot tracking.");
      return;
    }
    parent.callback.onResponse(config);
  }
}

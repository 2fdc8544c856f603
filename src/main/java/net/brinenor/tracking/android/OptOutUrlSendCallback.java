/*
 * Builds the opt-out URL from the loaded config and hands it to the caller's callback instead of
 * opening it. Without a config it uses a time offset of 0.
 */
package net.brinenor.tracking.android;

class OptOutUrlSendCallback implements ConfigManager.ConfigListener {

  final OptOutUrlCallback parent;
  final String advertisingId;

  OptOutUrlSendCallback(OptOutUrlCallback parent, String advertisingId) {
    this.parent = parent;
    this.advertisingId = advertisingId;
  }

  @Override
  public void onConfigLoaded(ServerConfig config) {
    if (config != null) {
      String url = TrackingConfig.buildOptoutUrl(parent.tracker.trackingId, advertisingId, parent.tracker.getAppVersion(), config.serverTimeOffset);
      parent.callback.onGetOptoutUrl(url);
    } else {
      // A missing config still produces a URL, so the callback is always called from this method.
      String url = TrackingConfig.buildOptoutUrl(parent.tracker.trackingId, advertisingId, parent.tracker.getAppVersion(), 0);
      parent.callback.onGetOptoutUrl(url);
    }
  }
}

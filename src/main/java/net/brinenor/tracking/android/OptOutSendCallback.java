/*
 * Opens the opt-out page once the config fetch finishes. It uses the server time offset from the
 * config when one loaded, and otherwise an offset of 0.
 */
package net.brinenor.tracking.android;

class OptOutSendCallback implements ConfigManager.ConfigListener {

  final OptOutCallback parent;
  final String advertisingId;

  OptOutSendCallback(OptOutCallback parent, String advertisingId) {
    this.parent = parent;
    this.advertisingId = advertisingId;
  }

  @Override
  public void onConfigLoaded(ServerConfig config) {
    if (config != null) {
      String url = TrackingConfig.buildOptoutUrl(parent.tracker.trackingId, advertisingId, parent.tracker.getAppVersion(), config.serverTimeOffset);
      parent.tracker.openUrl(url);
    } else {
      // Without a config, the URL is built with offset 0, so the page still opens.
      String url = TrackingConfig.buildOptoutUrl(parent.tracker.trackingId, advertisingId, parent.tracker.getAppVersion(), 0);
      parent.tracker.openUrl(url);
    }
  }
}

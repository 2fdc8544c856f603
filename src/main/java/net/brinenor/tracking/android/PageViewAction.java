/*
 * Holds a page URL scheme until the config arrives. It then queues a PageViewEvent, or only logs a
 * warning when the config is paused. DefaultTracker has already rejected an empty scheme.
 */
package net.brinenor.tracking.android;

class PageViewAction implements DefaultTracker.ResponseListener {

  final DefaultTracker tracker;
  final String pageUrl;

  PageViewAction(DefaultTracker tracker, String pageUrl) {
    this.tracker = tracker;
    this.pageUrl = pageUrl;
  }

  @Override
  public void onResponse(ServerConfig config) {
    if (!config.isPaused()) {
      tracker.dispatcher.enqueue(new PageViewEvent(config.serverId, tracker.getAppVersion(), tracker.getInstallReferrer(), pageUrl));
    } else {
      Logger.warn("This feature is not available in the open-plan.");
    }
  }
}

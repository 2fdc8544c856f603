/*
 * Holds a search keyword until the config arrives. It then queues a SearchItemEvent, or only logs
 * a warning when the config is paused. The keyword may be null.
 */
package net.brinenor.tracking.android;

class SearchAction implements DefaultTracker.ResponseListener {

  final DefaultTracker tracker;
  final String keyword;

  SearchAction(DefaultTracker tracker, String keyword) {
    this.tracker = tracker;
    this.keyword = keyword;
  }

  @Override
  public void onResponse(ServerConfig config) {
    if (!config.isPaused()) {
      tracker.dispatcher.enqueue(new SearchItemEvent(config.serverId, tracker.getAppVersion(), tracker.getInstallReferrer(), keyword));
    } else {
      Logger.warn("This feature is not available in the open-plan.");
    }
  }
}

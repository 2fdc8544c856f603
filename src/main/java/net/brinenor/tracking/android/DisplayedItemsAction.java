/*
 * Holds the displayed items until the config arrives. It then queues a DisplayedItemsEvent, or
 * only logs a warning when the config is paused. The items were checked at Detail level before
 * this was created.
 */
package net.brinenor.tracking.android;

class DisplayedItemsAction implements DefaultTracker.ResponseListener {

  final DefaultTracker tracker;
  final Item[] items;

  DisplayedItemsAction(DefaultTracker tracker, Item[] items) {
    this.tracker = tracker;
    this.items = items;
  }

  @Override
  public void onResponse(ServerConfig config) {
    if (!config.isPaused()) {
      tracker.dispatcher.enqueue(new DisplayedItemsEvent(config.serverId, tracker.getAppVersion(), tracker.getInstallReferrer(), items));
    } else {
      Logger.warn("This feature is not available in the open-plan.");
    }
  }
}

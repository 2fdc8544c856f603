/*
 * Holds the items added to the cart until the config arrives. It then queues a CartAddEvent, or
 * only logs a warning when the config is paused.
 */
package net.brinenor.tracking.android;

class CartAction implements DefaultTracker.ResponseListener {

  final DefaultTracker tracker;
  final Item[] items;

  CartAction(DefaultTracker tracker, Item[] items) {
    this.tracker = tracker;
    this.items = items;
  }

  @Override
  public void onResponse(ServerConfig config) {
    if (!config.isPaused()) {
      tracker.dispatcher.enqueue(new CartAddEvent(config.serverId, tracker.getAppVersion(), tracker.getInstallReferrer(), items));
    } else {
      Logger.warn("This feature is not available in the open-plan.");
    }
  }
}

/*
 * Holds a purchase report until the server config is known. DefaultTracker creates it only after
 * the order id, prices and items pass validation. When the config arrives, it builds a
 * BoughtItemsEvent from the stored fields and puts it on the dispatch queue.
 */
package net.brinenor.tracking.android;

class BoughtItemsAction implements DefaultTracker.ResponseListener {

  final DefaultTracker tracker;
  final String orderId;
  final double paymentPrice;
  final double couponPrice;
  final double shippingPrice;
  final double taxPrice;
  final Item[] items;

  BoughtItemsAction(DefaultTracker tracker, String orderId, double paymentPrice, double couponPrice, double shippingPrice, double taxPrice, Item[] items) {
    this.tracker = tracker;
    this.orderId = orderId;
    this.paymentPrice = paymentPrice;
    this.couponPrice = couponPrice;
    this.shippingPrice = shippingPrice;
    this.taxPrice = taxPrice;
    this.items = items;
  }

  @Override
  public void onResponse(ServerConfig config) {
    // When the config reports paused, the purchase is only logged as a warning and no event is
    // queued.
    if (!config.isPaused()) {
      tracker.dispatcher.enqueue(
          new BoughtItemsEvent(config.serverId, tracker.getAppVersion(), tracker.getInstallReferrer(), orderId, paymentPrice, couponPrice, shippingPrice, taxPrice, items));
    } else {
      Logger.warn("This feature is not available in the open-plan.");
    }
  }
}

/*
 * Describes a purchase event: an order id and four prices, added on top of the item list that
 * ItemsEvent keeps. Both the debug text and the URL query extend the parent's output, with this
 * class's fields appended after the parent's.
 */
package net.brinenor.tracking.android;

class BoughtItemsEvent extends ItemsEvent {

  /**
   * Type code passed to the base event so the purchase is reported as its own event type.
   */
  private static final int TYPE_BOUGHT_ITEMS = 105;
  private final String orderId;
  private final double paymentPrice;
  private final double couponPrice;
  private final double shippingPrice;
  private final double taxPrice;

  BoughtItemsEvent(String serverId,
                   String appVersion,
                   String referrer,
                   String orderId,
                   double paymentPrice,
                   double couponPrice,
                   double shippingPrice,
                   double taxPrice,
                   Item... items) {
    super(TYPE_BOUGHT_ITEMS, serverId, appVersion, referrer, items);
    this.orderId = orderId;
    this.paymentPrice = paymentPrice;
    this.couponPrice = couponPrice;
    this.shippingPrice = shippingPrice;
    this.taxPrice = taxPrice;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[Bought items] ");
    sb.append(super.toString());
    sb.append(", {");
    sb.append("order: ").append(orderId).append(", ");
    sb.append("amountPrice: ").append(paymentPrice).append(", ");
    sb.append("discountPrice: ").append(couponPrice).append(", ");
    sb.append("shippingPrice: ").append(shippingPrice).append(", ");
    sb.append("taxPrice: ").append(taxPrice);
    sb.append("}");
    return sb.toString();
  }

  @Override
  protected String buildQuery() {
    // Starts from the parent's query, which is already encoded, and appends the order and price
    // pairs. An empty order id is dropped by addStringParam. For example, an order "A1" with
    // paymentPrice 1200.0 appends _eo=A1&_ez=1200.0 after the item parameters.
    return new UrlParamBuilder(super.buildQuery())
        .addStringParam("_eo", orderId)
        .addDoubleParam("_ez", paymentPrice)
        .addDoubleParam("_ed", couponPrice)
        .addDoubleParam("_ef", shippingPrice)
        .addDoubleParam("_et", taxPrice)
        .build();
  }
}

/*
 * Base event extended with an array of items; each item is encoded by Item.encode() and sent as
 * its own repeated _item parameter after the base parameters.
 */
package net.brinenor.tracking.android;

/**
 * Items related event parameter.
 */
class ItemsEvent extends BaseEvent {

  private final Item[] items;

  ItemsEvent(int eventType, String appId, String appVersion, String referrer, Item[] items) {
    super(eventType, appId, appVersion, referrer);
    this.items = items;
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(super.toString());
    // A null array throws NullPointerException here and in buildQuery().
    for (Item item : items) {
      builder.append(", ").append(item);
    }
    return builder.toString();
  }

  @Override
  protected String buildQuery() {
    UrlParamBuilder builder = new UrlParamBuilder(super.buildQuery());
    for (Item item : items) {
      builder.addStringParam("_item", item.encode());
    }
    return builder.build();
  }
}

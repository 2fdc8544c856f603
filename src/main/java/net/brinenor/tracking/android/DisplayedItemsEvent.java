/*
 * Items event of type 101 for displayed items; called with no items, it sends only the base event
 * parameters.
 */
package net.brinenor.tracking.android;

/**
 * Displayed item notification.
 */
class DisplayedItemsEvent extends ItemsEvent {

  private static final int TYPE_DISPLAYED = 101;

  DisplayedItemsEvent(String appId, String appVersion, String referrer, Item... items) {
    super(TYPE_DISPLAYED, appId, appVersion, referrer, items);
  }

  @Override
  public String toString() {
    return "[Displayed items] " + super.toString();
  }
}

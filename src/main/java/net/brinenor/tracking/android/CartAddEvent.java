package net.brinenor.tracking.android;

/**
 * A {@code CartAddEvent} is event when user adds items to the shopping cart.
 *
 */
class CartAddEvent extends ItemsEvent {

    /**
     * The action code handed to the base event for a cart addition.
     */
    private static final int ACTION_CODE = 102;

    CartAddEvent(String appId, String appVersion, String referrer, Item... carts) {
        // carts is varargs, so it can be empty.
        super(ACTION_CODE, appId, appVersion, referrer, carts);
    }

    @Override
    public String toString() {
        return "[Added to shipping cart] " + super.toString();
    }
}

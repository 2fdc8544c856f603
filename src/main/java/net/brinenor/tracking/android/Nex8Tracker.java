package net.brinenor.tracking.android;

import android.app.Activity;

/**
 * A {@code Nex8Tracker} sends the app's events. Get one from {@link Nex8Tracking#newTracker}.
 */
public interface Nex8Tracker {

    /**
     * How much the tracker logs.
     */
    enum TrackingMode {

        /**
         * Logs every step of the tracking.
         */
        Debug,

        /**
         * Logs warnings and errors only.
         */
        Release
    }

    /**
     * Receives the opt-out URL from {@link #getOptOutURL(Callback)}.
     */
    interface Callback {
        void onGetOptoutUrl(String url);
    }

    void setTrackingMode(TrackingMode mode);

    void openedApp();

    void optOutTracking();

    void getOptOutURL(Callback callback);

    void displayedItems(Item... items);

    void addedToShippingCart(Item... items);

    void boughtItems(String orderId, double paymentPrice, double couponPrice, double shippingPrice, double taxPrice, Item... items);

    void startSession(Activity activity);

    void endSession(Activity activity);

    void registeredMember(Member member);

    void loggedIn(Member member);

    void pageView(String urlScheme);

    void searchedItems(String keyword);

    void customEvent(String name, CustomParameter... params);
}

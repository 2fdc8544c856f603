/*
 * Forms the public side of the tracker. Each API call first validates its arguments. It then asks
 * AdvertisingIdProvider for the advertising id and chains an action object through AdIdCallback
 * and the config fetch, so the event is only built and queued after the server config is known.
 * The constructor sets up the state the actions read back: configManager, the started dispatcher,
 * the session counter, and a preferences listener that waits for the install referrer. Opt-out and
 * tracking-page calls skip the action chain and open a browser URL instead.
 */
package net.brinenor.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

class DefaultTracker implements Nex8Tracker {

  final Context context;
  final String trackingId;
  ConfigManager configManager;
  DispatchQueue dispatcher;
  private SessionTracker sessionTracker;
  private String cachedVersion = "";
  /**
   * Registered in the constructor. PrefsChangeListener and OpenedAppAction each unregister it
   * before sending the referrer, so later writes to the referrer key no longer start a send.
   */
  SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsChangeListener(this);

  DefaultTracker(Context context, String trackingId) {
    this.context = context;
    this.trackingId = trackingId;
    sessionTracker = new SessionTracker();
    // The config manager is built before the dispatch queue, which takes it too.
    configManager = new ConfigManager(trackingId, getAppVersion());
    dispatcher = new DispatchQueue(context, configManager);
    // The queue is started here at construction; no other method in this class starts it.
    dispatcher.start();
    Prefs.registerListener(context, prefsListener);
  }

  /**
   * Rejects a null or empty array, and stops at the first item that fails isValid at the given
   * level, logging once. Displayed items are checked at Detail level; cart and purchase items are
   * checked at Simple level.
   */
  private static boolean hasValidItems(Item.DetailLevel level, Item... items) {
    if (items != null && 0 < items.length) {
      for (Item i : items) {
        if (!i.isValid(level)) {
          Logger.error("There are invalid item parameters.");
          return false;
        }
      }
      return true;
    } else {
      Logger.error("No items.");
      return false;
    }
  }

  /**
   * A null array counts as valid, so customEvent with no parameters passes. Any parameter with a
   * null or empty key fails the whole call.
   */
  private static boolean hasValidParameters(CustomParameter... params) {
    if (params != null) {
      for (CustomParameter param : params) {
        if (TextUtils.isEmpty(param.getKey())) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public void setTrackingMode(TrackingMode mode) {
    // Any mode other than Debug turns debug logging off.
    Logger.setDebugEnabled(TrackingMode.Debug == mode);
  }

  @Override
  public void openedApp() {
    fetchAdId(new OpenedAppAction(this));
  }

  @Override
  public void optOutTracking() {
    // Skips AdIdCallback and the action chain: OptOutCallback fetches the config itself and then
    // opens the opt-out page.
    AdvertisingIdProvider.getInstance().fetchAdId(context).addCallback(new OptOutCallback(this));
  }

  @Override
  public void getOptOutURL(Callback callback) {
    // A null callback makes this a no-op, because there would be nowhere to deliver the URL.
    if (callback != null) {
      AdvertisingIdProvider.getInstance().fetchAdId(context).addCallback(new OptOutUrlCallback(this, callback));
    }
  }

  @Override
  public void displayedItems(Item... items) {
    if (hasValidItems(Item.DetailLevel.Detail, items)) {
      fetchAdId(new DisplayedItemsAction(this, items));
    }
  }

  @Override
  public void addedToShippingCart(Item... items) {
    if (hasValidItems(Item.DetailLevel.Simple, items)) {
      fetchAdId(new CartAction(this, items));
    }
  }

  @Override
  public void boughtItems(String orderId, double paymentPrice, double couponPrice, double shippingPrice, double taxPrice, Item... items) {
    // An empty order id, any price outside 0 to 9999999.99, or a bad item list each end the call
    // here with the same message. A bad item list also logs its own message first.
    if (TextUtils.isEmpty(orderId) || !PriceValidator.allValidPrices(paymentPrice, couponPrice, shippingPrice, taxPrice) || !hasValidItems(Item.DetailLevel.Simple, items)) {
      Logger.error("There are invalid prices.");
      return;
    }
    fetchAdId(new BoughtItemsAction(this, orderId, paymentPrice, couponPrice, shippingPrice, taxPrice, items));
  }

  @Override
  public void startSession(Activity activity) {
    sessionTracker.trackStart(activity);
  }

  @Override
  public void endSession(Activity activity) {
    long duration = sessionTracker.trackStop(activity);
    // trackStop returns -1 until the last open activity stops, so stops before that send nothing.
    if (-1 != duration) {
      fetchAdId(new EndSessionAction(this, duration));
    }
  }

  @Override
  public void registeredMember(Member member) {
    if (member != null) {
      fetchAdId(new RegisteredMemberAction(this, member));
    }
  }

  @Override
  public void loggedIn(Member member) {
    // Unlike registeredMember, a login needs an account id as well as a non-null Member.
    if (member != null && member.hasAccountId()) {
      fetchAdId(new LoggedInAction(this, member));
    } else {
      Logger.error("The loginAccountId must not be empty.");
    }
  }

  @Override
  public void pageView(String urlScheme) {
    if (!TextUtils.isEmpty(urlScheme)) {
      fetchAdId(new PageViewAction(this, urlScheme));
    } else {
      Logger.error("There are invalid url scheme.");
    }
  }

  @Override
  public void searchedItems(String keyword) {
    // The keyword is not checked here; SearchItemEvent sends a null keyword as an empty value.
    fetchAdId(new SearchAction(this, keyword));
  }

  @Override
  public void customEvent(String name, CustomParameter... params) {
    if (!TextUtils.isEmpty(name) && hasValidParameters(params)) {
      fetchAdId(new CustomEventAction(this, name, params));
    } else {
      Logger.error("There are invalid custom parameters.");
    }
  }

  /**
   * Called by PrefsChangeListener when the referrer is written. The referrer then goes through the
   * same id and config chain as every other event.
   */
  void trackReferrer(String referrer) {
    fetchAdId(new ReferrerAction(this, referrer));
  }

  void sendReferrer(ServerConfig config, String referrer) {
    // The sent flag is written before the event is queued. OpenedAppAction checks this flag and
    // skips its own send once it is set.
    Prefs.markReferrerSent(context);
    dispatcher.enqueue(new InstalledEvent(config.serverId, getAppVersion(), referrer));
  }

  /**
   * Entry point for tracked events: the id result goes to AdIdCallback, which loads the config;
   * SendCallback then calls the listener's onResponse.
   */
  private void fetchAdId(ResponseListener callback) {
    AdvertisingIdProvider.getInstance().fetchAdId(context).addCallback(new AdIdCallback(this, callback));
  }

  void openTrackingPage() {
    AdvertisingIdProvider.getInstance().fetchAdId(context).addCallback(new OpenUrlCallback(this));
  }

  final void openUrl(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // NEW_TASK is required because the stored context need not be an Activity, and Android refuses
    // to start an activity from a non-Activity context without it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  final String getInstallReferrer() {
    return Prefs.getReferrer(context);
  }

  /**
   * Caches the version name after the first successful lookup. A failed lookup, or a null version
   * name, leaves the cache empty, so the next call tries again.
   */
  final String getAppVersion() {
    if (TextUtils.isEmpty(cachedVersion)) {
      try {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        cachedVersion = pInfo.versionName;
      } catch (Exception ignore) {
        cachedVersion = "";
      }
    }
    return cachedVersion;
  }

  /**
   * Implemented by each action class. SendCallback calls it once a config has loaded and the user
   * has not opted out.
   */
  interface ResponseListener {
    void onResponse(ServerConfig config);
  }
}

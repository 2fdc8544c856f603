/*
 * Drives a Nex8Tracker through its public calls and checks four things: what lands in the records
 * table, what is received, what is logged under the nex8tracking tag and which activities are
 * started. Most tests make a tracker, call it, and then await a row count, letting the main looper
 * run in the meantime. They read single fields with param and ofType. Collector flags set before
 * newTracker, such as blocked or paused, change what the tracker does next.
 */
package net.brinenor.tracking.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends TrackingTestBase {

    /**
     * BOUGHT uses a lowercase currency, and the eight-row test below expects it to be accepted.
     * MEMBER's account id is expected to come out hashed.
     */
    private static final Item SHOWN = new Item.Builder().sku("A-1").currency("JPY").unitPrice(980).stock(3).build();
    private static final Item BOUGHT = new Item.Builder().sku("A-1").currency("jpy").unitPrice(980).quantity(2).amountPrice(1960).build();
    private static final Member MEMBER = new Member.Builder().sex(Member.Sex.Female).accountId("user-1").build();

    private Intent nextPage;

    private Uri awaitPage() throws Exception {
        // The Intent is kept in nextPage while polling, because getNextStartedActivity takes it
        // off the queue and a second call would return the next Intent or null.
        await(() -> (nextPage = shadowOf(app).getNextStartedActivity()) != null);
        return nextPage.getData();
    }

    /**
     * Gathers the messages of one priority, such as Log.DEBUG or Log.ERROR, logged under the
     * nex8tracking tag.
     */
    private static List<String> logs(int level) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nex8tracking")) {
            if (item.type == level) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void newTrackerRefusesNoContextAnEmptyKeyAndOldAndroid() {
        assertThrows(IllegalArgumentException.class, () -> Nex8Tracking.newTracker(null, "key"));
        assertThrows(IllegalArgumentException.class, () -> Nex8Tracking.newTracker(app, ""));
        // The third check runs with SDK_INT lowered to Froyo. The finally block puts the level
        // back even when that assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.FROYO);
        try {
            assertThrows(IllegalStateException.class, () -> Nex8Tracking.newTracker(app, "key"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void debugModeAloneLogsEachStep() throws Exception {
        Nex8Tracker tracker = newTracker();
        tracker.setTrackingMode(Nex8Tracker.TrackingMode.Debug);
        tracker.pageView("app://top");
        await(() -> stored().size() == 1);
        assertTrue(logs(Log.DEBUG).contains("Refresh configuration."));

        tracker.setTrackingMode(Nex8Tracker.TrackingMode.Release);
        // Clearing the log after switching to Release means only the second pageView's lines are
        // checked for debug output.
        ShadowLog.clear();
        tracker.pageView("app://top");
        await(() -> stored().size() == 2);
        assertTrue(logs(Log.DEBUG).isEmpty());
    }

    @Test
    public void openedAppStoresTheOpenedEventUnderTheCollectorsId() throws Exception {
        newTracker().openedApp();
        await(() -> stored().size() == 1);
        String opened = stored().get(0);
        // _x is expected to be 1, the collector's id. No install page may open because the
        // collector is not blocked.
        assertEquals("10", param(opened, "_g"));
        assertEquals("1", param(opened, "_x"));
        assertNotNull(param(opened, "_j"));
        assertNull("not blocked: no install page", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theFirstOpenWhenBlockedOpensTheInstallPageOnce() throws Exception {
        collector.setBlocked(true);
        Nex8Tracker tracker = newTracker();
        tracker.openedApp();
        Uri page = awaitPage();
        assertEquals(Uri.parse(collector.getUrl()).getAuthority(), page.getAuthority());
        assertEquals("/install", page.getPath());
        assertNotNull(page.getQueryParameter("_cx"));

        // The second openedApp must still be stored, yet once the main looper is idled no second
        // page may have started.
        tracker.openedApp();
        await(() -> stored().size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStoredReferrerIsSentOnceWithTheOpenedEvent() throws Exception {
        Prefs.saveReferrer(app, "utm_source=shop");
        Nex8Tracker tracker = newTracker();
        tracker.openedApp();
        await(() -> stored().size() == 2);
        // One openedApp with a saved referrer gives two rows, the opened event and a type-2 record
        // carrying _rr. After the second open, ofType(2) still succeeds, and since ofType fails on
        // two matches, the referrer went out only once.
        assertEquals("utm_source=shop", param(ofType(stored(), 2), "_rr"));

        tracker.openedApp();
        await(() -> stored().size() == 3);
        assertNotNull(ofType(stored(), 2));
    }

    @Test
    public void theInstallReferrerBroadcastIsSentOnce() throws Exception {
        Nex8Tracker tracker = newTracker();
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad");
        app.sendBroadcast(broadcast);
        await(() -> stored().size() == 1);
        assertEquals("utm_source=ad", param(ofType(stored(), 2), "_rr"));

        // A later search gives a row to wait for. With the row count held at 2, the second
        // referrer is not stored as a record of its own.
        app.sendBroadcast(broadcast.putExtra("referrer", "utm_source=again"));
        tracker.searchedItems("after");
        await(() -> stored().size() == 2);
        assertNotNull(ofType(stored(), 106));
    }

    @Test
    public void theSessionsEndIsSentAtOnceWithItsLength() throws Exception {
        Nex8Tracker tracker = newTracker();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Activity other = Robolectric.buildActivity(Activity.class).get();
        tracker.startSession(activity);
        tracker.startSession(other);
        // Two activities start and end their sessions. With 1100 ms between start and end, _q is
        // expected to be 1.
        Thread.sleep(1100);
        tracker.endSession(activity);
        tracker.endSession(other);

        // The end is looked for in sent(), not stored(), because no dispatch is called. The table
        // must be empty afterwards as well.
        await(() -> sent().size() == 1);
        String ended = sent().get(0);
        assertEquals("12", param(ended, "_g"));
        assertEquals("1", param(ended, "_q"));
        // Stamped when sent: the ad id (here the fallback), the collector's time and the device's.
        assertEquals(AdvertisingIdProvider.EMPTY_ID, param(ended, "_t"));
        long now = System.currentTimeMillis() / 1000;
        // _c and _k must each be within five seconds of the test's own clock in seconds.
        assertEquals(now, Long.parseLong(param(ended, "_c")), 5);
        assertEquals(now, Long.parseLong(param(ended, "_k")), 5);
        await(() -> stored().isEmpty());
    }

    @Test
    public void eachEventIsStoredWithItsTypeAndFields() throws Exception {
        Nex8Tracker tracker = newTracker();
        tracker.displayedItems(SHOWN);
        tracker.addedToShippingCart(BOUGHT);
        tracker.boughtItems("order-1", 1960, 0, 500, 156, BOUGHT);
        tracker.registeredMember(MEMBER);
        tracker.loggedIn(MEMBER);
        tracker.pageView("app://top");
        tracker.searchedItems(null);
        tracker.customEvent("level", new CustomParameter.Builder().key("stage").value("3").build());
        await(() -> stored().size() == 8);

        List<String> records = stored();
        // Item fields travel Base64-encoded in _item and form a query string of their own, so
        // param reads them once they are decoded.
        String item = new String(Base64.decode(param(ofType(records, 101), "_item"), Base64.DEFAULT));
        assertEquals("3", param(item, "_est"));
        assertEquals("2", param(new String(Base64.decode(param(ofType(records, 102), "_item"), Base64.DEFAULT)), "_eq"));
        String bought = ofType(records, 105);
        assertEquals("order-1", param(bought, "_eo"));
        assertEquals("500.0", param(bought, "_ef"));
        assertEquals("2", param(ofType(records, 20), "_sx"));
        // The account id is not sent as it is but as its Digest.toHexDigest.
        assertEquals(Digest.toHexDigest("user-1"), param(ofType(records, 21), "_ac"));
        assertEquals("app://top", param(ofType(records, 13), "_sc"));
        // searchedItems(null) is still stored, with an empty _ek.
        assertEquals("", param(ofType(records, 106), "_ek"));
        String custom = ofType(records, 30);
        assertEquals("level", param(custom, "_z"));
        assertEquals("stage=3", new String(Base64.decode(param(custom, "_cp"), Base64.DEFAULT)));
    }

    @Test
    public void callsTheLibraryChecksAreRefusedWithAnError() throws Exception {
        Nex8Tracker tracker = newTracker();
        Item noStock = new Item.Builder().sku("A-1").currency("JPY").unitPrice(980).build();
        Item dollars = new Item.Builder().sku("A-1").currency("USD").unitPrice(980).quantity(1).amountPrice(980).build();
        // These ten calls are all expected to store nothing and to add nine error lines between
        // them. The searchedItems after them is the only call that ends in a row.
        tracker.displayedItems();
        tracker.displayedItems(noStock);
        tracker.addedToShippingCart(dollars);
        tracker.boughtItems("", 1960, 0, 0, 0, BOUGHT);
        tracker.boughtItems("order-1", 10000000, 0, 0, 0, BOUGHT);
        tracker.loggedIn(new Member.Builder().build());
        tracker.pageView("");
        tracker.customEvent("");
        tracker.customEvent("level", new CustomParameter.Builder().value("3").build());
        tracker.registeredMember(null);

        tracker.searchedItems("after");
        await(() -> stored().size() == 1);
        assertNotNull(ofType(stored(), 106));
        assertEquals(9, logs(Log.ERROR).size());
    }

    @Test
    public void aPausedConfigDropsEventsWithAWarningButNotTheSessionsEnd() throws Exception {
        collector.setPaused(true);
        Nex8Tracker tracker = newTracker();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        tracker.pageView("app://top");
        tracker.startSession(activity);
        tracker.endSession(activity);

        // With a paused config the pageView is dropped with a warning, yet the session's end, type
        // 12, is still sent.
        await(() -> sent().size() == 1);
        assertNotNull(ofType(sent(), 12));
        assertTrue(logs(Log.WARN).contains("This feature is not available in the open-plan."));
    }

    @Test
    public void optingOutOpensTheOptOutPageAndItsUrlIsHandedOut() throws Exception {
        Nex8Tracker tracker = newTracker();
        tracker.optOutTracking();
        Uri page = awaitPage();
        assertEquals("/optout", page.getPath());
        assertNotNull(page.getQueryParameter("_track"));

        String[] url = new String[1];
        // getOptOutURL answers through a callback, so the URL is caught in a one-element array and
        // awaited.
        tracker.getOptOutURL(optOutUrl -> url[0] = optOutUrl);
        await(() -> url[0] != null);
        assertTrue(url[0].startsWith(collector.getUrl() + "/optout?_track="));
    }
}

/*
 * Runs Nex8Tracker's calls one after another against a started collector. Most calls come once in
 * a working form and once with a field left out, null or repeated. It then prints four things: the
 * error lines the library logged, the opt-out URL handed back, the pages it opened, and the lines
 * logged under the KinesisStandIn tag. The calls are made without waiting in between. The only
 * wait is for the record with _g=12, which the test expects from endSession, to show up in that
 * log.
 */
package net.brinenor.tracking.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import net.brinenor.tracking.android.CustomParameter;
import net.brinenor.tracking.android.Item;
import net.brinenor.tracking.android.Member;
import net.brinenor.tracking.android.Nex8Tracker;
import net.brinenor.tracking.android.Nex8Tracking;
import net.brinenor.tracking.collector.CollectorStandIn;
import net.brinenor.tracking.collector.LocalCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The tracking library's short example: each public call once as meant and once with an empty
 * field, then what the Kinesis stand-in received. The README runs it; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingExample {

    @Test
    public void run() throws Exception {
        CollectorStandIn collector = LocalCollector.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // item carries both stock and quantity with amountPrice, so the same object serves the
        // display, cart and purchase calls. noSku and noAccount are built without a sku and
        // without an account id.
        Item item = new Item.Builder().sku("A-1").name("Coin").currency("JPY").unitPrice(980).stock(3).quantity(2).amountPrice(1960).build();
        Item noSku = new Item.Builder().currency("JPY").unitPrice(980).stock(3).build();
        Member member = new Member.Builder().sex(Member.Sex.Male).generation(Member.Generation.Twenties).accountId("user-1").build();
        Member noAccount = new Member.Builder().sex(Member.Sex.Male).build();
        final String[] optOutUrl = new String[1];

        Nex8Tracker tracker = Nex8Tracking.newTracker(app, "EXAMPLE_KEY");
        tracker.setTrackingMode(Nex8Tracker.TrackingMode.Release);
        // Alongside the empty fields, the example also passes null to setTrackingMode and
        // getOptOutURL, calls addedToShippingCart with no items, and calls endSession twice, so
        // the output shows how each is taken.
        tracker.setTrackingMode(null);
        tracker.startSession(activity);
        tracker.openedApp();
        tracker.displayedItems(item);
        tracker.displayedItems(noSku);
        tracker.addedToShippingCart(item);
        tracker.addedToShippingCart();
        tracker.boughtItems("order-1", 1960, 0, 500, 156, item);
        tracker.boughtItems("", 1960, 0, 500, 156, item);
        tracker.registeredMember(member);
        tracker.registeredMember(null);
        tracker.loggedIn(member);
        tracker.loggedIn(noAccount);
        tracker.pageView("moneybird://top");
        tracker.pageView("");
        tracker.searchedItems("coin");
        tracker.searchedItems("");
        tracker.customEvent("level", new CustomParameter.Builder().key("stage").value("3").build());
        tracker.customEvent("level", new CustomParameter.Builder().value("3").build());
        tracker.getOptOutURL(url -> optOutUrl[0] = url);
        tracker.getOptOutURL(null);
        tracker.optOutTracking();
        tracker.endSession(activity);
        tracker.endSession(activity);

        // Waits for the session's end, the last record, to reach the Kinesis stand-in.
        long end = System.currentTimeMillis() + 20000;
        // Polls the KinesisStandIn log for &_g=12& for up to 20 seconds. If it never appears, the
        // example still goes on and prints whatever did arrive.
        while (!received().contains("&_g=12&") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs anything still queued on the main looper before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("The library refused:");
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("nex8tracking")) {
            if (log.type == Log.ERROR) {
                System.out.println("  " + log.msg);
            }
        }
        System.out.println("Opt-out URL handed out: " + optOutUrl[0]);
        Intent page;
        // getNextStartedActivity removes each Intent it returns, so the loop prints each started
        // page once and stops at null.
        while ((page = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("Page opened: " + page.getDataString());
        }
        System.out.println("The Kinesis stand-in received:");
        System.out.print(received());
        collector.stop();
    }

    private static String received() {
        StringBuilder log = new StringBuilder();
        // Each line under that tag becomes one indented output line. The &_g=12& search above
        // matches inside these lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KinesisStandIn")) {
            log.append("  ").append(item.msg).append('\n');
        }
        return log.toString();
    }
}

/*
 * Checks rules that single classes of the tracking library keep on their own: server config
 * parsing, item validity per detail level, host and stream choice from meta-data, the record size
 * limit and ResultFuture's waiting. Each test calls the class directly rather than going through a
 * tracker. The tests use the app and the records table that TrackingTestBase provides.
 */
package net.brinenor.tracking.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends TrackingTestBase {

    @Test
    public void aConfigNeedsEveryKeyOnlyOneTurnsAFlagOnAndItLastsAnHour() {
        // A config that lacks keys and a body that is not JSON both parse to null.
        assertNull(ServerConfig.parse("{\"_x\":\"1\"}".getBytes()));
        assertNull(ServerConfig.parse("<html>".getBytes()));
        long now = System.currentTimeMillis() / 1000;
        ServerConfig config = ServerConfig.parse(
                ("{\"_x\":\"7\",\"_tm\":" + now + ",\"_df\":0,\"_op\":2,\"_bo\":1,\"_pp\":1}").getBytes());
        assertEquals("7", config.serverId);
        assertFalse(config.optedOut);
        assertTrue(config.blocked);
        assertTrue(config.isPaused());
        assertFalse(config.isExpired());
        // Moving fetchedAt back 3601 seconds, one past an hour, is enough to make the config
        // expired.
        config.fetchedAt -= 3601;
        assertTrue(config.isExpired());
    }

    @Test
    public void itemsNeedTheirLevelsFieldsWithinBounds() {
        // One builder is reused while only the quantity changes: 0 fails and 1 passes, with a
        // unitPrice of 0 and an amountPrice of 9999999.99 both accepted. A unitPrice of 10000000
        // fails.
        Item.Builder simple = new Item.Builder().sku("A-1").currency("JPY").unitPrice(0).amountPrice(9999999.99);
        assertFalse(simple.quantity(0).build().isValid(Item.DetailLevel.Simple));
        assertTrue(simple.quantity(1).build().isValid(Item.DetailLevel.Simple));
        assertFalse(new Item.Builder().sku("A-1").currency("JPY").unitPrice(10000000).quantity(1).amountPrice(1)
                .build().isValid(Item.DetailLevel.Simple));

        Item.Builder detail = new Item.Builder().sku("A-1").currency("JPY").unitPrice(1);
        // At Detail level a stock of -1 fails and 0 passes, and an item with no sku fails even
        // with a stock of 1.
        assertFalse(detail.stock(-1).build().isValid(Item.DetailLevel.Detail));
        assertTrue(detail.stock(0).build().isValid(Item.DetailLevel.Detail));
        assertFalse(new Item.Builder().currency("JPY").unitPrice(1).stock(1).build().isValid(Item.DetailLevel.Detail));
    }

    @Test
    public void withoutTheCollectorSettingTheNamedHostsServeAndTheDevFlagPicksTheirs() {
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // Once the collector URL is removed, the built-in hosts are used. initDevMode is called
        // again after each meta-data change so that the change is read.
        metaData.remove("net.brinenor.tracking.android.COLLECTOR");
        TrackingConfig.initDevMode(app);
        assertEquals("https", TrackingConfig.getScheme());
        assertEquals("tm.collector.example", TrackingConfig.getHost(TrackingConfig.Endpoint.Configuration));
        assertEquals("nextrackstream", TrackingConfig.getStreamName());

        metaData.putBoolean("net.brinenor.tracking.android.DEV", true);
        TrackingConfig.initDevMode(app);
        assertEquals("dev-in.collector.example", TrackingConfig.getHost(TrackingConfig.Endpoint.Install));
        assertEquals("nextrackstream-dev", TrackingConfig.getStreamName());
    }

    @Test
    public void aRecordTooLargeIsDroppedWithAWarning() {
        // The limit is 50 KiB less UrlParamBuilder's estimated maximum length. A payload of
        // exactly that size is dropped and logged with its size, and one byte less is stored.
        new RecordStore(app, () -> new byte[50 * 1024 - UrlParamBuilder.estimateMaxLength()]).dispatch();
        assertTrue(stored().isEmpty());
        assertEquals("Record size is too large. " + (50 * 1024 - UrlParamBuilder.estimateMaxLength()),
                ShadowLog.getLogsForTag("nex8tracking").get(0).msg);
        new RecordStore(app, () -> new byte[50 * 1024 - UrlParamBuilder.estimateMaxLength() - 1]).dispatch();
        assertEquals(1, stored().size());
    }

    @Test
    public void aTimedGetTimesOutAndTheResultWakesEveryWaiter() throws Exception {
        ResultFuture<String> future = new ResultFuture<>();
        try {
            future.get(10, TimeUnit.MILLISECONDS);
            fail("a pending future gave a result");
        } catch (TimeoutException expected) {
        }
        ExecutorService threads = Executors.newFixedThreadPool(2);
        Callable<String> get = future::get;
        java.util.concurrent.Future<String> first = threads.submit(get);
        java.util.concurrent.Future<String> second = threads.submit(get);
        // Waits until both threads are blocked on the future's waiters semaphore. That way
        // complete is tested against two real waiters rather than threads that have not yet called
        // get.
        while (ReflectionHelpers.<Semaphore>getField(future, "waiters").getQueueLength() < 2) {
            Thread.sleep(5);
        }
        future.complete("id");
        assertEquals("id", first.get(5, TimeUnit.SECONDS));
        assertEquals("id", second.get(5, TimeUnit.SECONDS));
        threads.shutdownNow();
    }
}

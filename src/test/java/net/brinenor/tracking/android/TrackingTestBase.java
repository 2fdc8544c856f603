/*
 * Base for the tracking tests. Each test gets a started collector and the application, plus views
 * of both ends of the pipeline: the records table that waits to be sent, and the records
 * AmazonKinesisClient holds for STREAM. That store is reached through a static call and may
 * already hold records from earlier tests. So startCollector notes its size, and sent() returns
 * only what came after. await, param and ofType let tests poll for a state and read single fields.
 */
package net.brinenor.tracking.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.amazonaws.services.kinesis.AmazonKinesisClient;

import net.brinenor.tracking.collector.CollectorStandIn;
import net.brinenor.tracking.collector.LocalCollector;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A tracker's world: the collector stand-in, the records table and what the Kinesis stand-in got.
 */
abstract class TrackingTestBase {

    static final String STREAM = "nextrackstream";

    CollectorStandIn collector;
    Application app;
    private int sentBefore;

    @Before
    public void startCollector() throws Exception {
        collector = LocalCollector.start();
        app = RuntimeEnvironment.getApplication();
        sentBefore = AmazonKinesisClient.getStoredRecords(STREAM).size();
    }

    @After
    public void stopCollector() {
        collector.stop();
    }

    Nex8Tracker newTracker() {
        return Nex8Tracking.newTracker(app, "test-key");
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // The main looper is idled on every pass so that work queued on it can run between checks.
        // fail is only reached once ten seconds have gone by with the condition still false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out.");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * The records waiting to be sent, oldest first.
     */
    List<String> stored() {
        List<String> records = new ArrayList<String>();
        // Rows are ordered by _id, and each data blob is read as a string, one query string per
        // record.
        Cursor cursor = EventDatabase.getInstance(app).getReadableDatabase()
                .query("records", new String[] {"data"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            records.add(new String(cursor.getBlob(0)));
        }
        cursor.close();
        return records;
    }

    /**
     * What the Kinesis stand-in received in this test, oldest first.
     */
    List<String> sent() {
        List<String> records = new ArrayList<String>();
        List<byte[]> all = AmazonKinesisClient.getStoredRecords(STREAM);
        for (byte[] data : all.subList(sentBefore, all.size())) {
            records.add(new String(data));
        }
        return records;
    }

    static String param(String query, String key) {
        // A fixed scheme and host turn a bare query string into a URI that Uri can parse. A
        // missing key gives null.
        return Uri.parse("http://host/?" + query).getQueryParameter(key);
    }

    /**
     * The one record of this event type.
     */
    static String ofType(List<String> records, int type) {
        String found = null;
        for (String record : records) {
            // A record's _g field holds its event type. A second match fails the test, and no
            // match returns null.
            if (String.valueOf(type).equals(param(record, "_g"))) {
                if (found != null) {
                    fail("Two events of type " + type);
                }
                found = record;
            }
        }
        return found;
    }
}

/*
 * Checks how EventDispatcher sends stored records and what it keeps after each outcome. Before
 * each test, a tracker stores two page views and the test waits until both rows are in the records
 * table. Only then is the dispatcher built, so every dispatch starts from exactly those two rows.
 * Failures are injected by replacing the dispatcher's kinesisClient with an AmazonKinesisClient
 * subclass whose putRecords throws or marks an entry with an error. The checks read the table
 * through stored() and what was received through sent().
 */
package net.brinenor.tracking.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.kinesis.AmazonKinesisClient;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FlushTest extends TrackingTestBase {

    private EventDispatcher flush;

    @Before
    public void storeTwoRecords() throws Exception {
        Nex8Tracker tracker = newTracker();
        tracker.pageView("app://first");
        tracker.pageView("app://second");
        await(() -> stored().size() == 2);
        flush = new EventDispatcher(app, new ConfigManager("test-key", ""));
    }

    /**
     * Every putRecords call on the returned client throws the given exception, so dispatch sees
     * the whole request fail and nothing is received.
     */
    private static AmazonKinesisClient failingWith(final AmazonClientException failure) {
        return new AmazonKinesisClient(null) {
            @Override
            public PutRecordsResult putRecords(PutRecordsRequest request) {
                throw failure;
            }
        };
    }

    private static AmazonServiceException serviceError(int status, String code) {
        AmazonServiceException error = new AmazonServiceException("refused");
        error.setStatusCode(status);
        error.setErrorCode(code);
        return error;
    }

    @Test
    public void sentRecordsGoInOrderAndAreDeleted() {
        flush.dispatch();
        assertTrue(stored().isEmpty());
        assertEquals(2, sent().size());
        assertEquals("app://first", param(sent().get(0), "_sc"));
        assertEquals("app://second", param(sent().get(1), "_sc"));
    }

    @Test
    public void theTimerFlushesEveryDispatchInterval() throws Exception {
        // The one-second interval is put into the manifest meta-data before the tracker is made.
        // Its timer then has to send both records from setup with no dispatch call in this test,
        // and afterwards the table must be empty.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("net.brinenor.tracking.android.DISPATCH_INTERVAL", 1);
        newTracker();
        await(() -> sent().size() == 2);
        await(() -> stored().isEmpty());
    }

    @Test
    public void retryableFailuresKeepTheRecords() {
        // The two failures are one with no service answer (an IOException cause) and one service
        // error coded ResourceNotFoundException. After each of them, both records must still be in
        // the table.
        AmazonClientException[] failures = {
            new AmazonClientException("offline", new IOException("no route")),
            serviceError(400, "ResourceNotFoundException"),
        };
        for (AmazonClientException failure : failures) {
            flush.kinesisClient = failingWith(failure);
            flush.dispatch();
            assertEquals(failure.getMessage(), 2, stored().size());
        }
    }

    @Test
    public void aRequestTheServiceRejectsIsDropped() {
        // Unlike ResourceNotFoundException above, a 400 with the code ValidationError is expected
        // to delete the records rather than keep them.
        flush.kinesisClient = failingWith(serviceError(400, "ValidationError"));
        flush.dispatch();
        assertTrue(stored().isEmpty());
    }

    @Test
    public void optedOutRecordsAreDroppedUnsent() {
        // With the collector reporting opt-out, dispatch must empty the table while sent() stays
        // empty.
        collector.setOptedOut(true);
        flush.dispatch();
        assertTrue(stored().isEmpty());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void anEntryAnsweredWithAnErrorIsKept() {
        flush.kinesisClient = new AmazonKinesisClient(null) {
            @Override
            public PutRecordsResult putRecords(PutRecordsRequest request) {
                PutRecordsResult result = super.putRecords(request);
                result.getRecords().get(0).setError("InternalFailure", "try again");
                return result;
            }
        };
        flush.dispatch();
        assertEquals(1, stored().size());
        assertEquals("app://first", param(stored().get(0), "_sc"));
    }
}

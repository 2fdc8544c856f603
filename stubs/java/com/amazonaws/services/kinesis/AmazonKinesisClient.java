/*
 * Stand-in for the Kinesis client of aws-android-sdk-kinesis, which no registry here serves.
 * Nothing leaves the process: it keeps the records it is given per stream, in order, logs each
 * record's data and answers each entry from what it was given.
 */
package com.amazonaws.services.kinesis;

import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.amazonaws.services.kinesis.model.PutRecordsResultEntry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonKinesisClient {

    private static final String TAG = "KinesisStandIn";
    private static final Map<String, List<byte[]>> STREAMS = new HashMap<String, List<byte[]>>();

    private Region region;

    public AmazonKinesisClient(AWSCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * Keeps every entry that has data and a partition key; any other entry is answered with an
     * error code and not kept.
     */
    public PutRecordsResult putRecords(PutRecordsRequest request) {
        PutRecordsResult result = new PutRecordsResult();
        synchronized (STREAMS) {
            List<byte[]> stream = STREAMS.get(request.getStreamName());
            if (stream == null) {
                stream = new ArrayList<byte[]>();
                STREAMS.put(request.getStreamName(), stream);
            }
            for (PutRecordsRequestEntry entry : request.getRecords()) {
                PutRecordsResultEntry answer = new PutRecordsResultEntry();
                if (entry.getData() == null || TextUtils.isEmpty(entry.getPartitionKey())) {
                    answer.setError("InvalidArgumentException", "A record needs data and a partition key.");
                } else {
                    byte[] data = new byte[entry.getData().remaining()];
                    entry.getData().duplicate().get(data);
                    stream.add(data);
                    Log.i(TAG, request.getStreamName() + " (" + region + ") record " + stream.size() + ": "
                            + new String(data, StandardCharsets.UTF_8));
                }
                result.getRecords().add(answer);
            }
        }
        return result;
    }

    /**
     * The records kept for a stream so far, oldest first.
     */
    public static List<byte[]> getStoredRecords(String streamName) {
        synchronized (STREAMS) {
            List<byte[]> stream = STREAMS.get(streamName);
            return stream == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(stream);
        }
    }
}

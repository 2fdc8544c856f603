/*
 * Stand-in for the Kinesis PutRecords request (aws-android-sdk-kinesis is not served): the stream
 * and its entries, in order.
 */
package com.amazonaws.services.kinesis.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the stream name and a copy of the entries; unlike the AWS SDK, withRecords(null) throws
 * here.
 */
public class PutRecordsRequest extends AmazonWebServiceRequest {

    private List<PutRecordsRequestEntry> records = new ArrayList<PutRecordsRequestEntry>();
    private String streamName;

    public PutRecordsRequest withRecords(Collection<PutRecordsRequestEntry> records) {
        this.records = new ArrayList<PutRecordsRequestEntry>(records);
        return this;
    }

    public PutRecordsRequest withStreamName(String streamName) {
        this.streamName = streamName;
        return this;
    }

    public List<PutRecordsRequestEntry> getRecords() {
        return records;
    }

    public String getStreamName() {
        return streamName;
    }
}

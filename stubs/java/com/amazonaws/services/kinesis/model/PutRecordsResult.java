/*
 * Stand-in for the Kinesis PutRecords result (aws-android-sdk-kinesis is not served): one answer
 * per request entry, in the request's order.
 */
package com.amazonaws.services.kinesis.model;

import java.util.ArrayList;
import java.util.List;

public class PutRecordsResult {

    private final List<PutRecordsResultEntry> records = new ArrayList<PutRecordsResultEntry>();

    public List<PutRecordsResultEntry> getRecords() {
        return records;
    }
}

/*
 * Stand-in for the answer to one Kinesis PutRecords entry (aws-android-sdk-kinesis is not served):
 * no error code means the record was kept.
 */
package com.amazonaws.services.kinesis.model;

public class PutRecordsResultEntry {

    private String errorCode;
    private String errorMessage;

    public void setError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

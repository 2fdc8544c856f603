/*
 * Sends queued event rows to an Amazon Kinesis stream. The constructor builds a Kinesis client
 * with Cognito credentials and reads the stream name. dispatch() then runs RecordDispatchWork
 * inside an EventDatabase transaction, and that work reads the client, stream name, context and
 * ConfigManager from this object. isRetryable decides whether a failed request keeps its rows, and
 * StoredRecord adds per-send metadata to a row's payload.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kinesis.AmazonKinesisClient;

/**
 * Sends stored records.
 */
class EventDispatcher implements Dispatcher {

  /**
   * Service error codes treated as permanent: a request that fails with one of these is not
   * retried, and its rows are dropped.
   */
  private static final String[] ERROR_CODES = {
      "ValidationError",
      "MissingParameter",
      "MissingAction",
      "MalformedQueryString",
      "InvalidQueryParameter",
      "InvalidParameterValue",
      "InvalidParameterCombination"
  };
  private static final String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";
  private static final String ROLE_ARN = "YOUR_UNAUTH_ROLE_ARN";
  private static final String ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";

  final Context context;
  final ConfigManager configManager;
  AmazonKinesisClient kinesisClient;
  String streamName;
  private EventDatabase database;

  EventDispatcher(Context context, ConfigManager configManager) {
    this.context = context;
    this.configManager = configManager;
    this.database = EventDatabase.getInstance(context);

    // Kinesisに送信するクライアントを生成する。
    CognitoCredentialsProvider credentialsProvider = new CognitoCredentialsProvider(ACCOUNT_ID,
        IDENTITY_POOL_ID, ROLE_ARN, "", Regions.US_EAST_1);
    kinesisClient = new AmazonKinesisClient(credentialsProvider);
    // Credentials are resolved in US_EAST_1, while the Kinesis client itself is pointed at
    // AP_NORTHEAST_1.
    kinesisClient.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
    streamName = TrackingConfig.getStreamName();
  }

  /**
   * Whether the exception can be retried.
   *
   * @param e Exception
   * @return True, if the exception is retryable.
   */
  static boolean isRetryable(AmazonServiceException e) {
    // The error code to determine whether to retry or not.
    String errorCode = e.getErrorCode();
    for (String code : ERROR_CODES) {
      // Matching ignores case, so "validationerror" also counts as non-retryable; any other code,
      // including null, returns true.
      if (code.equalsIgnoreCase(errorCode)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void dispatch() {
    database.runInTransaction(new RecordDispatchWork(this));
  }

  static class StoredRecord {

    final int id;
    byte[] data;

    StoredRecord(int id, byte[] data) {
      this.id = id;
      this.data = data;
    }

    /**
     * Rewrites only the in-memory copy. The stored row keeps its original bytes, so a retried send
     * stamps fresh values again instead of piling up parameters.
     */
    void stampMetadata(String associateKey, long serverTime, long localTime) {
      String existing = new String(data);

      // Append server's time and associateKey.
      data = new UrlParamBuilder(existing).addStringParam("_t", associateKey)
          .addLongParam("_c", serverTime).addLongParam("_k", localTime).build()
          .getBytes();
    }
  }
}

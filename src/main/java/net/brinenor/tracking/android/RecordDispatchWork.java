/*
 * Transaction work that sends every queued row in one Kinesis PutRecords call and decides which
 * rows to delete. It loads all rows, resolves the advertising ID and a current server
 * configuration, stamps each payload, sends them, and deletes the rows whose result entry has no
 * error code. Its return value drives EventDatabase.runInTransaction: true commits the deletions,
 * and false rolls back and leaves the table unchanged.
 */
package net.brinenor.tracking.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.retry.PredefinedRetryPolicies;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.amazonaws.services.kinesis.model.PutRecordsResultEntry;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends records to server.
 */
class RecordDispatchWork implements EventDatabase.DatabaseWork {

  final EventDispatcher owner;

  RecordDispatchWork(EventDispatcher dispatcher) {
    this.owner = dispatcher;
  }

  @Override
  public boolean execute(SQLiteDatabase db) {
    // データベース上でイベントが存在しているかを確認する。
    List<EventDispatcher.StoredRecord> records = new ArrayList<EventDispatcher.StoredRecord>();
    // Reads the whole table with no limit, so every queued row goes into a single request.
    Cursor cursor = db.query("records", null, null, null, null, null, null);
    if (null != cursor) {
      while (cursor.moveToNext()) {
        final int dbId = cursor.getInt(cursor.getColumnIndex("_id"));
        final byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
        records.add(new EventDispatcher.StoredRecord(dbId, data));
      }
      cursor.close();
    }

    boolean commit = false;
    if (records.isEmpty()) {
      Logger.debug("No events.");

    } else {
      PutRecordsRequest putRequest = null;

      try {
        // データベース上のイベントを送信する。
        Logger.debug("Dispatch " + records.size() + " records.");

        AdvertisingIdProvider idProvider = AdvertisingIdProvider.getInstance();
        // Blocks until the advertising ID lookup finishes. A limited-tracking failure surfaces
        // here as an ExecutionException and falls into the drop branch below.
        String associateKey = idProvider.fetchAdId(owner.context).get();

        // Gets a configuration of application.
        ServerConfig config = owner.configManager.getConfigSync(associateKey);
        // An opted-out app raises an exception that is not an AWS client error, so the catch block
        // deletes all queued rows.
        if (config.optedOut) {
          // Is opted out.
          throw new IllegalStateException("App is optout.");
        }

        // エントリーを準備
        List<PutRecordsRequestEntry> entries = new ArrayList<PutRecordsRequestEntry>(records.size());
        long serverTime = config.currentServerTime();
        // Both times are taken once, so every record in this batch gets the same server and local
        // timestamps.
        long localTime = System.currentTimeMillis() / 1000;

        for (int i = 0; i < records.size(); i++) {
          EventDispatcher.StoredRecord record = records.get(i);
          // Stamp occurred time from server and associate key.
          record.stampMetadata(associateKey, serverTime, localTime);
          // The advertising ID is also the partition key, so the whole batch maps to a single
          // shard.
          entries.add(new PutRecordsRequestEntry()
              .withData(ByteBuffer.wrap(record.data))
              .withPartitionKey(associateKey));
        }

        // 送信リクエストを準備
        putRequest = new PutRecordsRequest()
            .withRecords(entries)
            .withStreamName(owner.streamName);

        // Kinesisへ送信する。
        PutRecordsResult putResult = owner.kinesisClient.putRecords(putRequest);
        // Result entries are matched to records by index, relying on Kinesis returning them in
        // request order. For example, if entry 1 of 0..2 carries an error code, rows 0 and 2 are
        // deleted and row 1 stays for the next dispatch.
        for (int i = 0; i < putResult.getRecords().size(); i++) {
          PutRecordsResultEntry resultEntry = putResult.getRecords().get(i);

          if (TextUtils.isEmpty(resultEntry.getErrorCode())) {
            // 送信したレコードを削除する。
            // エントリは送信した順で並んでいるものとする。
            EventDispatcher.StoredRecord sentRecord = records.get(i);
            Logger.debug("Delete sent record which id is " + sentRecord.id + ".");
            db.delete("records", "_id = ?",
                new String[] {String.valueOf(sentRecord.id)});
            // 送信結果のデータを保存
            commit = true;
          } else {
            Logger.warn("Failed to put record. " + resultEntry.getErrorCode() +
                ", " + resultEntry.getErrorMessage());
          }
        }

        Logger.debug("Finished.");

      } catch (Exception e) {
        /*
         * エラー処理 ネットワークエラーの場合はレコードを送信コードへのレコード削除は行わない。 HTTPステータスコードがリトライできるものの場合も同様。
         * それ以外はレコード削除のみを行う。
         */
        Logger.error("Failed to dispatch records", e);

        boolean dropRecord = false;
        if (e instanceof AmazonClientException) {
          // ネットワークエラーの場合を捕捉
          if (PredefinedRetryPolicies.DEFAULT_RETRY_CONDITION.shouldRetry(putRequest,
              (AmazonClientException) e, 1)) {
            Logger.warn("Keep unsent records.");
          } else if (e instanceof AmazonServiceException
              && EventDispatcher.isRetryable((AmazonServiceException) e)) {
            Logger.warn("Keep unsent records.");
          } else {
            // A non-retryable client or service error deletes every queued row, because the batch
            // contained them all.
            dropRecord = true;
          }
        } else {
          // Any other exception also drops every row, including an opt-out, a failed ID lookup or
          // a configuration error.
          dropRecord = true;
        }

        if (dropRecord) {
          Logger.warn("Drop unsent records.");
          db.delete("records", null, null);
          commit = true;
        }
      }
    }

    return commit;
  }
}

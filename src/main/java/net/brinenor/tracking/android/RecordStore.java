/*
 * Stores one encoded event payload in the event database when it fits the per-record size limit;
 * payloads that are too large are logged and dropped.
 */
package net.brinenor.tracking.android;

import android.content.Context;

class RecordStore implements Dispatcher {

  final Payload payload;
  private static final int MAX_RECORD_SIZE = 50 * 1024; //50kb
  private EventDatabase database;

  RecordStore(Context context, Payload payload) {
    this.payload = payload;
    database = EventDatabase.getInstance(context);
  }

  @Override
  public void dispatch() {
    byte[] bytes = payload.toBytes();
    int size = bytes.length;
    // Reserves the room that estimateMaxLength measures for the id and long parameters. The
    // comparison is strict, so a payload exactly at maxSize is rejected.
    int maxSize = MAX_RECORD_SIZE - UrlParamBuilder.estimateMaxLength();
    if (maxSize > size) {
      database.runInTransaction(new InsertRecordOp(this, size, bytes));
    } else {
      Logger.warn("Record size is too large. " + size);
    }
  }
}

/*
 * Unit of database work that stores one encoded event record. RecordStore runs it inside a
 * transaction after checking the record's size.
 */
package net.brinenor.tracking.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

class InsertRecordOp implements EventDatabase.DatabaseWork {

  final RecordStore owner;
  final int size;
  final byte[] data;

  InsertRecordOp(RecordStore owner, int size, byte[] data) {
    this.owner = owner;
    this.size = size;
    this.data = data;
  }

  @Override
  public boolean execute(SQLiteDatabase db) {
    Logger.debug("Save " + size + "bytes data.");
    Logger.debug(owner.payload.toString());
    ContentValues values = new ContentValues();
    // Only the bytes are stored, in the data column of the records table; size and the payload
    // text are used for logging.
    values.put("data", data);
    db.insert("records", null, values);
    return true;
  }
}

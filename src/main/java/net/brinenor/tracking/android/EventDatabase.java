/*
 * Singleton SQLite helper that holds one table of queued event payloads and runs a DatabaseWork
 * inside a transaction. The work decides the outcome: returning true commits, while returning
 * false or throwing leaves the transaction unmarked, so endTransaction rolls it back.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * トラッキングのイベントを保存するSQLiteデータベースヘルパクラス
 */
class EventDatabase extends SQLiteOpenHelper {

  /** データベースファイル名 */
  private static final String DB_NAME = "nex8tracking.db";

  /** データベースのバージョン */
  private static final int DB_VERSION = 1;

  /** 唯一のインスタンス */
  private static EventDatabase instance = null;

  /**
   * データベースをトランザクション内で処理する操作を表すインタフェース
   */
  interface DatabaseWork {

    /**
     * 操作を実行する。<br>
     * この操作内では、例外が発生しないようにする。trueを返却するとコミットを行い、falseを返却するとROLLBACKします。
     *
     * @param db データベースオブジェクト
     * @return コミットを実行させる場合はtrueを返却する。
     */
    boolean execute(SQLiteDatabase db);
  }

  /**
   * コンストラクタ<br>
   * シングルトンなのでアクセス権はprivate
   *
   * @param context This value cannot be null.
   */
  private EventDatabase(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  /**
   * 唯一のインスタンスを取得する。
   *
   * @param context Context. This value cannot be null.
   * @return インスタンス
   */
  static synchronized EventDatabase getInstance(Context context) {
    if (instance == null) {
      // The first caller's Context is kept for the life of the process, and later contexts are
      // ignored.
      instance = new EventDatabase(context);
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // イベントテーブルを作成する。
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE records (");
    // Each row holds one serialized event; AUTOINCREMENT ids give rows a stable key for deleting
    // them once sent.
    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
    sb.append("data BLOB NOT NULL");
    sb.append(")");
    db.execSQL(sb.toString());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

  /**
   * 指定された操作をトランザクション内で実行する。<br>
   *
   * @param work 実行する操作
   */
  void runInTransaction(DatabaseWork work) {
    // データベースのトランザクションを開始し、データベースの書き込み処理を実行する。
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();

    try {
      if (work.execute(db)) {
        Logger.debug("commit.");
        db.setTransactionSuccessful();
      }
    } catch (SQLException e) {
      Logger.warn("SQL error.", e);

    } finally {
      // デフォルトの動作はROLLBACK
      db.endTransaction();
    }
  }
}

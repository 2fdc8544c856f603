/*
 * Server configuration parsed from a JSON response. It holds a clock offset used to compute server
 * time, and a one-hour cache lifetime measured against that server time.
 */
package net.brinenor.tracking.android;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server configuration.
 */
class ServerConfig {

  private static final long CACHE_TTL_SECONDS = 60 * 60; // 1時間
  private static final int FLAG_FALSE = 0;
  private static final int FLAG_TRUE = 1;

  long fetchedAt;
  long serverTimeOffset;
  boolean optedOut;
  boolean blocked;
  String serverId;

  int pauseState = FLAG_FALSE;

  private ServerConfig() {}

  /**
   * Any missing key or wrong type raises JSONException and the whole parse returns null, as does
   * the IOException that decoding as UTF-8 declares.
   */
  static ServerConfig parse(byte[] data) {
    try {
      // データをJSONオブジェクトにパースする
      JSONObject json = new JSONObject(new String(data, "UTF-8"));
      ServerConfig config = new ServerConfig();
      config.serverId = json.getString("_x");
      config.fetchedAt = json.getLong("_tm");
      config.serverTimeOffset = json.getLong("_df");
      // Only the value 1 counts as set; 0, 2 or any other integer reads as false.
      config.optedOut = FLAG_TRUE == json.getInt("_op");
      config.blocked = FLAG_TRUE == json.getInt("_bo");
      config.pauseState = json.getInt("_pp");
      return config;

    } catch (IOException e) {
      Logger.warn("Failed to parse response", e);

    } catch (JSONException e) {
      Logger.warn("Failed to parse response", e);
    }
    return null;
  }

  long currentServerTime() {
    return System.currentTimeMillis() / 1000 + serverTimeOffset;
  }

  /**
   * 構成情報の有効期限が切れたか判断する。
   *
   * @return 有効期限が切れたた場合は true を返す。
   */
  boolean isExpired() {
    // Expired once more than 3600 seconds of server time have passed: with fetchedAt 1000 and
    // offset 0, a clock of 4600 is still fresh and 4601 is expired.
    return CACHE_TTL_SECONDS < currentServerTime() - fetchedAt;
  }

  boolean isPaused() {
    return FLAG_TRUE == pauseState;
  }
}

/*
 * Holds one process-wide instance that fetches the advertising id on a single background thread
 * and returns a future for the result. Callers attach callbacks to that future. Because the
 * executor has one thread, fetches run one at a time in the order they were submitted.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AdvertisingIdProvider {

  static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";
  private static AdvertisingIdProvider instance = null;
  private ExecutorService executor;

  private AdvertisingIdProvider() {
    executor = Executors.newSingleThreadExecutor();
  }

  static synchronized AdvertisingIdProvider getInstance() {
    if (null == instance) {
      instance = new AdvertisingIdProvider();
    }
    return instance;
  }

  synchronized Future<String> fetchAdId(Context context) {
    ResultFuture<String> future = new ResultFuture<>();
    executor.execute(new AdvertisingIdFetcher(this, context, future));
    return future;
  }
}

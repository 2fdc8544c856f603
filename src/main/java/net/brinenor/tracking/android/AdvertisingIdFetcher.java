/*
 * Looks up the device advertising ID through the Play services client and reports the outcome into
 * a ResultFuture that other code waits on. run() blocks and completes the future on every path. It
 * completes with the ID, or fails when ad tracking is limited, or completes with
 * AdvertisingIdProvider.EMPTY_ID when no info comes back or the lookup throws.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Fetches advertising ID.
 */
class AdvertisingIdFetcher implements Runnable {

  /**
   * The provider field is stored but not read by run().
   */
  final AdvertisingIdProvider provider;
  final Context appContext;
  final ResultFuture resultFuture;

  AdvertisingIdFetcher(AdvertisingIdProvider provider, Context context, ResultFuture future) {
    this.provider = provider;
    this.appContext = context;
    this.resultFuture = future;
  }

  @Override
  public void run() {
    try {
      // This is a blocking Play services call. The library throws IllegalStateException when it
      // runs on the main thread, and the catch below turns that into an empty ID.
      AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
      if (info != null) {
        if (!info.isLimitAdTrackingEnabled()) {
          resultFuture.complete(info.getId());
        } else {
          // Limited tracking is reported as a failure rather than an empty ID, so callers of get()
          // see an ExecutionException wrapping this exception.
          resultFuture.fail(new IllegalStateException("Limit ad tracking is enabled."));
        }
      } else {
        resultFuture.complete(AdvertisingIdProvider.EMPTY_ID);
      }

    } catch (IOException e) {
      // Each lookup error is logged and mapped to the empty ID, so a waiting get() still returns
      // instead of throwing.
      Logger.warn("Failed to get AdvertisingId.", e);
      resultFuture.complete(AdvertisingIdProvider.EMPTY_ID);
    } catch (IllegalStateException e) {
      Logger.warn("Failed to get AdvertisingId.", e);
      resultFuture.complete(AdvertisingIdProvider.EMPTY_ID);
    } catch (GooglePlayServicesNotAvailableException e) {
      Logger.warn("Failed to get AdvertisingId.", e);
      resultFuture.complete(AdvertisingIdProvider.EMPTY_ID);
    } catch (GooglePlayServicesRepairableException e) {
      Logger.warn("Failed to get AdvertisingId.", e);
      resultFuture.complete(AdvertisingIdProvider.EMPTY_ID);
    }
  }

}

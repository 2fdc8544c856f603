/*
 * Caches one ServerConfig and refreshes it from the server only when it is missing or expired,
 * either asynchronously with a listener or by blocking. The volatile config field is shared with
 * ConfigFetchCallback, which writes fetched results into it, and with ConfigDeliverTask, which
 * reads it for the listener. Both paths use the same staleness test, so an unexpired cached
 * configuration is reused without a request.
 */
package net.brinenor.tracking.android;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;

/**
 * Fetch server configuration.
 */
class ConfigManager {

  interface ConfigListener {
    void onConfigLoaded(ServerConfig config);
  }

  volatile ServerConfig config;

  private final String appKey;
  private final String appVersion;
  private Handler handler;

  ConfigManager(String appKey, String appVersion) {
    this.appKey = appKey;
    this.appVersion = appVersion;
    // The handler is bound to the main looper, so a cached configuration reaches the listener on
    // the main thread and never synchronously inside fetchConfigAsync.
    this.handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Fetch configuration asynchronously.
   *
   * @param associateKey Associate key to send.
   * @param listener Configuration listener.
   */
  void fetchConfigAsync(String associateKey, ConfigListener listener) {
    if (isConfigStale()) {
      Logger.debug("Refresh configuration.");

      Encodable<ServerConfig> configRequest = new ConfigRequest(appKey, associateKey, appVersion);
      Future<ServerConfig> future =
          RequestManager.getInstance().submit(configRequest);
      future.addCallback(new ConfigFetchCallback(this, listener));

    } else {
      // Return already fetched configuration.
      handler.post(new ConfigDeliverTask(this, listener));
    }
  }

  /**
   * Fetch application configuration synchronously.
   */
  ServerConfig getConfigSync(String associateKey) throws InterruptedException, ExecutionException {
    if (isConfigStale()) {
      Logger.debug("Refresh configuration.");
      try {
        Encodable<ServerConfig> configRequest = new ConfigRequest(appKey, associateKey, appVersion);
        // Blocks the calling thread until the request finishes and stores whatever value the
        // future yields.
        config = RequestManager.getInstance().submit(configRequest).get();

      } catch (InterruptedException e) {
        Logger.error("Failed to get configuration.", e);
        // Clearing the cache before rethrowing makes the next call retry the request.
        config = null;
        throw e;
      } catch (ExecutionException e) {
        Logger.error("Failed to get configuration.", e);
        config = null;
        throw e;
      }
    }

    return config;
  }

  /**
   * Whether configuration is stale.
   *
   * @return True, if configuration is expired.
   */
  private boolean isConfigStale() {
    // Null counts as stale, so the first call and any call after a failed fetch go to the server.
    return null == config || config.isExpired();
  }
}

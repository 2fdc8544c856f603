/*
 * Callback for an asynchronous configuration request: it stores the result as the ConfigManager's
 * shared configuration, then passes that stored value to the listener.
 */
package net.brinenor.tracking.android;

/**
* Configuration fetch callback.
*/
class ConfigFetchCallback implements ResultCallback<ServerConfig> {

  final ConfigManager manager;
  final ConfigManager.ConfigListener listener;

  ConfigFetchCallback(ConfigManager manager, ConfigManager.ConfigListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  @Override
  public void onResult(ServerConfig result, Exception exception) {
    if (null != exception) {
      Logger.error("Failed to get configuration.", exception);
    }
    // When an exception is reported the result may be null; storing it makes isConfigStale() true,
    // so the next call requests again.
    manager.config = result;
    // コールバックを呼び出し
    listener.onConfigLoaded(manager.config);
  }
}

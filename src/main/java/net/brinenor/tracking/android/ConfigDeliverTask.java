/*
 * Runnable that hands the ConfigManager's cached configuration to a listener; ConfigManager posts
 * it to the main looper when the configuration is still fresh.
 */
package net.brinenor.tracking.android;

/**
* Delivery configuration task
*/
class ConfigDeliverTask implements Runnable {

  final ConfigManager manager;
  final ConfigManager.ConfigListener listener;

  ConfigDeliverTask(ConfigManager manager, ConfigManager.ConfigListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.onConfigLoaded(manager.config);
  }
}

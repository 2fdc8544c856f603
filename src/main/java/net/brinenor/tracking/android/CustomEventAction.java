/*
 * Holds an event name and its parameters, which DefaultTracker has already checked. Once the
 * config arrives and is not paused, it queues a CustomEvent.
 */
package net.brinenor.tracking.android;

class CustomEventAction implements DefaultTracker.ResponseListener {

  final DefaultTracker tracker;
  final String eventName;
  final CustomParameter[] parameters;

  CustomEventAction(DefaultTracker tracker, String eventName, CustomParameter[] parameters) {
    this.tracker = tracker;
    this.eventName = eventName;
    this.parameters = parameters;
  }

  @Override
  public void onResponse(ServerConfig config) {
    // The parameter array is passed through unchanged and may be null when the caller gave none.
    if (!config.isPaused()) {
      tracker.dispatcher.enqueue(new CustomEvent(config.serverId, tracker.getAppVersion(), tracker.getInstallReferrer(), eventName, parameters));
    } else {
      Logger.warn("This feature is not available in the open-plan.");
    }
  }
}

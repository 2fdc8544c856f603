/*
 * Queues a session-end event with the session length in seconds. Unlike most actions, it does not
 * check whether the config is paused, so session ends are queued in every non-opted-out case.
 */
package net.brinenor.tracking.android;

class EndSessionAction implements DefaultTracker.ResponseListener {

  final long duration;
  final DefaultTracker tracker;

  EndSessionAction(DefaultTracker tracker, long duration) {
    this.tracker = tracker;
    this.duration = duration;
  }

  @Override
  public void onResponse(ServerConfig config) {
    tracker.dispatcher.enqueue(new EndSessionEvent(config.serverId, tracker.getAppVersion(), tracker.getInstallReferrer(), duration), true);
  }
}

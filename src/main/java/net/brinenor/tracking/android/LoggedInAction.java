/*
 * Holds a Member until the config arrives. It then queues a LoginEvent, or only logs a warning
 * when the config is paused. DefaultTracker has already required an account id.
 */
package net.brinenor.tracking.android;

class LoggedInAction implements DefaultTracker.ResponseListener {

  final DefaultTracker tracker;
  final Member member;

  LoggedInAction(DefaultTracker tracker, Member member) {
    this.tracker = tracker;
    this.member = member;
  }

  @Override
  public void onResponse(ServerConfig config) {
    if (!config.isPaused()) {
      tracker.dispatcher.enqueue(new LoginEvent(config.serverId, tracker.getAppVersion(), tracker.getInstallReferrer(), member));
    } else {
      Logger.warn("This feature is not available in the open-plan.");
    }
  }
}

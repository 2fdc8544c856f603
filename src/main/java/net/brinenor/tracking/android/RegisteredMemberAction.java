/*
 * Holds a Member until the config arrives. It then queues a RegisteredMemberEvent, or only logs a
 * warning when the config is paused. DefaultTracker only requires the Member to be non-null.
 */
package net.brinenor.tracking.android;

class RegisteredMemberAction implements DefaultTracker.ResponseListener {

  final Member member;
  final DefaultTracker tracker;

  RegisteredMemberAction(DefaultTracker tracker, Member member) {
    this.tracker = tracker;
    this.member = member;
  }

  @Override
  public void onResponse(ServerConfig config) {
    if (!config.isPaused()) {
      tracker.dispatcher.enqueue(new RegisteredMemberEvent(config.serverId, tracker.getAppVersion(), tracker.getInstallReferrer(), member));
    } else {
      Logger.warn("This feature is not available in the open-plan.");
    }
  }
}

/*
 * Runs on every app open. It queues the open event, then handles two persisted one-time tasks:
 * opening the tracking page on a first launch, and sending an install referrer that was saved but
 * never sent.
 */
package net.brinenor.tracking.android;

class OpenedAppAction implements DefaultTracker.ResponseListener {

  final DefaultTracker tracker;

  OpenedAppAction(DefaultTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onResponse(ServerConfig config) {
    // The open event is queued even when the config is paused.
    tracker.dispatcher.enqueue(new OpenedEvent(tracker.context, config.serverId, tracker.getAppVersion(), tracker.getInstallReferrer()));

    // The first-open flag is cleared before the blocked check, so later launches skip this block
    // even if the page was not opened this time.
    if (Prefs.isFirstOpen(tracker.context)) {
      Prefs.markOpened(tracker.context);
      if (config.blocked) {
        tracker.openTrackingPage();
      }
    }

    // Covers a referrer saved earlier but not yet sent. The listener is unregistered first so it
    // cannot send the same referrer, and sendReferrer then sets the sent flag.
    if (Prefs.hasReferrer(tracker.context) && !Prefs.isReferrerSent(tracker.context)) {
      Prefs.unregisterListener(tracker.context, tracker.prefsListener);
      tracker.sendReferrer(config, Prefs.getReferrer(tracker.context));
    }
  }
}

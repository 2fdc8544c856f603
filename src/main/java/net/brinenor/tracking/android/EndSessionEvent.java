/*
 * Describes a session-end event that adds the session length to the base event's debug text and
 * query.
 */
package net.brinenor.tracking.android;

class EndSessionEvent extends BaseEvent {

  private static final int TYPE_CLOSED_APP = 12;
  private final long duration;

  EndSessionEvent(String appId, String appVersion, String referrer, long duration) {
    super(TYPE_CLOSED_APP, appId, appVersion, referrer);
    this.duration = duration;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[Closed application] ");
    sb.append(super.toString());
    sb.append(", {");
    sb.append("duration: ").append(duration);
    sb.append("}");
    return sb.toString();
  }

  @Override
  protected String buildQuery() {
    // _q carries the seconds computed by SessionTracker; for example, a 95-second session appends
    // _q=95. The -1 "no session" value never reaches here, because DefaultTracker filters it out.
    return new UrlParamBuilder(super.buildQuery())
        .addLongParam("_q", duration)
        .build();
  }
}

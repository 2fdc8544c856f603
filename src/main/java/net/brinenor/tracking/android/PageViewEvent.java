/*
 * Describes a page-view event that adds the URL scheme to the base event's debug text and query.
 */
package net.brinenor.tracking.android;

class PageViewEvent extends BaseEvent {

  private static final int TYPE_PAGE_VIEW = 13;
  private final String urlScheme;

  PageViewEvent(String appId, String appVersion, String referrer, String urlScheme) {
    super(TYPE_PAGE_VIEW, appId, appVersion, referrer);
    this.urlScheme = urlScheme;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[Page View] ");
    sb.append(super.toString());
    sb.append(", {");
    sb.append("urlScheme: ").append(urlScheme);
    sb.append("}");
    return sb.toString();
  }

  @Override
  protected String buildQuery() {
    return new UrlParamBuilder(super.buildQuery())
        .addStringParam("_sc", urlScheme)
        .build();
  }
}

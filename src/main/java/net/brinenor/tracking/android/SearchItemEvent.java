/*
 * Describes a search event that adds the keyword to the base event's debug text and query.
 */
package net.brinenor.tracking.android;

class SearchItemEvent extends BaseEvent {

  private static final int TYPE_SEARCH_ITEM = 106;
  private final String keyword;

  SearchItemEvent(String appId, String appVersion, String referrer, String keyword) {
    super(TYPE_SEARCH_ITEM, appId, appVersion, referrer);
    // Null becomes an empty string so toString and buildQuery never meet null.
    if (keyword != null) {
      this.keyword = keyword;
    } else {
      this.keyword = "";
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[Search item] ");
    sb.append(super.toString());
    sb.append(", {");
    sb.append("keyword: ").append(keyword);
    sb.append("}");
    return sb.toString();
  }

  @Override
  protected String buildQuery() {
    // addNullableParam keeps an empty keyword, so a search with no text still sends _ek= with an
    // empty value, where addStringParam would drop it.
    return new UrlParamBuilder(super.buildQuery())
        .addNullableParam("_ek", keyword)
        .build();
  }
}

/*
 * Custom event of type 30 that carries a label and a list of key/value parameters on top of the
 * base event fields.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;
import android.util.Base64;

/**
 * 任意のキーと値を登録するイベント
 * 
 */
class CustomEvent extends BaseEvent {

  private static final int EVENT_TYPE_CUSTOM = 30;

  private final String customLabel;

  private final CustomParameter[] parameters;

  CustomEvent(String appId, String appVersion, String referrer, String label, CustomParameter[] parameters) {
    super(EVENT_TYPE_CUSTOM, appId, appVersion, referrer);
    this.customLabel = label;
    this.parameters = parameters;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("[Custom Event] ");
    sb.append(super.toString());

    sb.append(", {");
    sb.append(customLabel);
    sb.append(": [");
    // Null parameters print as an empty list; each entry is followed by a comma, including the
    // last.
    if (parameters != null) {
      for (CustomParameter p : parameters) {
        sb.append(p).append(",");
      }
    }
    sb.append("]");
    sb.append("}");

    return sb.toString();
  }

  @Override
  protected String buildQuery() {
    UrlParamBuilder builder = new UrlParamBuilder(super.buildQuery());

    builder.addStringParam("_z", customLabel);
    if (null != parameters) {
      for (CustomParameter p : parameters) {
        // A null or empty value is sent as an empty string, so key "size" with a null value
        // becomes "size=". Each pair is Base64-encoded without line breaks and added as its own
        // repeated _cp parameter.
        String value = (TextUtils.isEmpty(p.getValue())) ? "" : p.getValue();
        String query = p.getKey() + "=" + value;
        builder.addStringParam("_cp", Base64.encodeToString(query.getBytes(), Base64.NO_WRAP));
      }
    }
    return builder.build();
  }
}

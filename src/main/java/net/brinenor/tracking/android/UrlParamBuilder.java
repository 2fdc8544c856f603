/*
 * Builds a URL query string. Each key and value is encoded with URLEncoder in UTF-8, and the pairs
 * are joined with & in the order they were added. Event classes start from their parent's built
 * query, so each subclass appends to the base parameters rather than replacing them. Each add
 * method has its own rule for which values it skips.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

class UrlParamBuilder {

  private static final String ENCODING = "UTF-8";
  private List<String> params = new ArrayList<>();

  UrlParamBuilder() {
    this(null);
  }

  /**
   * baseQuery is not encoded; it is expected to be an already built query.
   */
  UrlParamBuilder(String baseQuery) {
    if (baseQuery != null) {
      params.add(baseQuery);
    }
  }

  /**
   * Adds the delimiter after every entry, then deletes the last character. This trims one trailing
   * delimiter, so it holds only for one-character delimiters. Example: [a=1, b=2] gives
   * "a=1&b=2&", then "a=1&b=2".
   */
  private static String join(List<String> list, String delimiter) {
    StringBuilder sb = new StringBuilder();
    for (String s : list) {
      sb.append(s).append(delimiter);
    }
    if (0 < sb.length()) {
      sb.delete(sb.length() - 1, sb.length());
    }
    return sb.toString();
  }

  /**
   * Measures the longest encoded id parameter and two long parameters, plus one byte for the &
   * that joins them to the payload. Long.MAX_VALUE is the longest value addLongParam encodes,
   * because Long.MIN_VALUE, which has one more character, is skipped.
   */
  static int estimateMaxLength() {
    return new UrlParamBuilder()
        .addStringParam("_t", AdvertisingIdProvider.EMPTY_ID)
        .addLongParam("_c", Long.MAX_VALUE)
        .addLongParam("_k", Long.MAX_VALUE)
        .build()
        .getBytes().length + 1;
  }

  UrlParamBuilder addIntParam(String key, int value) {
    // Integer.MIN_VALUE marks "no value"; any other int, including 0 and negative numbers, is
    // added.
    if (Integer.MIN_VALUE != value) {
      addEncodedParam(key, value);
    }
    return this;
  }

  UrlParamBuilder addLongParam(String key, long value) {
    if (Long.MIN_VALUE != value) {
      addEncodedParam(key, value);
    }
    return this;
  }

  UrlParamBuilder addDoubleParam(String key, double value) {
    // Only a value equal to Double.MIN_VALUE is skipped; 0.0 and negative numbers are added.
    if (Double.MIN_VALUE != value) {
      addEncodedParam(key, value);
    }
    return this;
  }

  UrlParamBuilder addStringParam(String key, String value) {
    // Skips both null and empty strings; addNullableParam is the variant that sends an empty
    // value.
    if (!TextUtils.isEmpty(value)) {
      addEncodedParam(key, value);
    }
    return this;
  }

  UrlParamBuilder addNullableParam(String key, String value) {
    if (value != null) {
      addEncodedParam(key, value);
    }
    return this;
  }

  String build() {
    return join(params, "&");
  }

  /**
   * If encoding fails, the pair is logged and left out, and the chain goes on. UTF-8 is a standard
   * charset on every Java platform, so this case is not expected to occur.
   */
  private void addEncodedParam(String key, Object value) {
    try {
      String encodedKey = URLEncoder.encode(key, ENCODING);
      // String.valueOf gives Java's default text form, such as 1200.0 for a double; URLEncoder
      // turns spaces into + and reserved characters into %XX.
      String encodedValue = URLEncoder.encode(String.valueOf(value), ENCODING);
      params.add(encodedKey + "=" + encodedValue);
    } catch (UnsupportedEncodingException e) {
      Logger.warn("Failed to encode.", e);
    }
  }
}

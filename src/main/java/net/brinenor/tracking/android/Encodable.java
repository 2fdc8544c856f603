package net.brinenor.tracking.android;

import java.util.Map;

/**
 * Describes a request: where it goes, its headers and body, and how to parse the reply bytes.
 */
interface Encodable<V> {

  V parse(byte[] bytes);

  String getTag();

  String getUrl();

  String serialize();

  Map<String, String> getHeaders();
}

package net.brinenor.tracking.android;

import java.util.Map;

/**
 * Describes a request: where it goes, its query parameters, and how to parse the reply bytes.
 */
interface Encodable<V> {

  V parse(byte[] bytes);

  String getPath();

  String getScheme();

  String getAuthority();

  Map<String, String> getParams();
}

/*
 * Describes the configuration request. Its query parameters are fixed at construction, and scheme,
 * host and path come from TrackingConfig's Configuration endpoint. The response bytes become a
 * ServerConfig through ServerConfig.parse, which yields null for malformed input.
 */
package net.brinenor.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration request.
 */
class ConfigRequest implements Encodable<ServerConfig> {

  private final Map<String, String> params = new HashMap<String, String>();

  @Override
  public ServerConfig parse(byte[] response) {
    return parseResponse(response);
  }

  ConfigRequest(String appId, String advertisingId, String appVersion) {
    params.put("_y", appId);
    params.put("_t", advertisingId);
    // Request time in whole seconds, taken when the request object is built rather than when it is
    // sent.
    params.put("_k", String.valueOf(System.currentTimeMillis() / 1000));
    params.put("_b", appVersion);
    params.put("_s", Nex8Tracking.VERSION);
  }

  @Override
  public String getScheme() {
    return TrackingConfig.getScheme();
  }

  @Override
  public String getAuthority() {
    return TrackingConfig.getHost(TrackingConfig.Endpoint.Configuration);
  }

  @Override
  public String getPath() {
    return TrackingConfig.getPath(TrackingConfig.Endpoint.Configuration);
  }

  @Override
  public Map<String, String> getParams() {
    return params;
  }

  public ServerConfig parseResponse(byte[] response) {
    return ServerConfig.parse(response);
  }
}

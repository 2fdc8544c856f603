/*
 * Base payload for tracking events: it captures the event type, app identifiers, referrer and a
 * creation timestamp, and serializes them as a URL query string whose bytes are what gets stored
 * and sent. Subclasses add parameters by overriding buildQuery(): they wrap super.buildQuery() in
 * a new UrlParamBuilder and append to it, so the base parameters always come first.
 */
package net.brinenor.tracking.android;

import android.os.Build;

import java.util.Locale;

/**
 * 基本パラメータの送信クラス。<br>
 *
 */
class BaseEvent implements Payload {

    /** イベント種別 */
    private final int eventType;

    /** アプリID */
    private final String appId;

    /** アプリバージョン */
    private final String appVersion;

    /** イベント発生時間 */
    private final long occurredTime;

    /** リファラー */
    private final String referrer;

    protected BaseEvent(int eventType, String appId, String appVersion, String referrer) {
        this.eventType = eventType;
        this.appId = appId;
        this.appVersion = appVersion;
        // The timestamp is in whole seconds and fixed at construction; for example, 12345678 ms
        // becomes 12345.
        this.occurredTime = System.currentTimeMillis() / 1000;
        this.referrer = referrer;
    }

    @Override
    public byte[] toBytes() {
        // Encodes the query with the platform default charset.
        return buildQuery().getBytes();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("eventType: ").append(eventType).append(", ");
        sb.append("appId: ").append(appId).append(", ");
        sb.append("appVersion: ").append(appVersion).append(", ");
        sb.append("occurredTime: ").append(occurredTime).append(", ");
        sb.append("referrer: ").append(referrer);
        sb.append("}");
        return sb.toString();
    }

    /**
     * URLのQueryString部分を構築する。
     *
     * @return QueryString部分の文字列。
     */
    protected String buildQuery() {
        UrlParamBuilder builder = new UrlParamBuilder();
        builder.addStringParam("_x", this.appId);
        builder.addIntParam("_g", this.eventType);
        builder.addLongParam("_a", this.occurredTime);
        // Locale, OS release, device and model are read when the query is built, not when the
        // event was created.
        builder.addStringParam("_l", Locale.getDefault().toString());
        builder.addStringParam("_s", Nex8Tracking.VERSION);
        builder.addStringParam("_b", this.appVersion);
        builder.addStringParam("_o", Build.VERSION.RELEASE);
        builder.addIntParam("_p", 2);
        builder.addStringParam("_d", Build.DEVICE);
        builder.addStringParam("_m", Build.MODEL);
        builder.addStringParam("_rr", referrer);
        return builder.build();
    }
}

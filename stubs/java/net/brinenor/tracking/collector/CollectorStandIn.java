/*
 * Stand-in for the tracking collector's configuration endpoint, which can't be reached from here:
 * an HTTP server on 127.0.0.1 that answers the library's configuration request (GET /gc) with the
 * JSON that ServerConfig.parse reads. Point the library at it with the manifest meta-data
 * net.brinenor.tracking.android.COLLECTOR set to getUrl().
 */
package net.brinenor.tracking.collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CollectorStandIn {

    private final HttpServer server;
    /** The id this collector gave each app key, in the order the keys were first seen. */
    private final Map<String, String> serverIds = new HashMap<String, String>();
    private volatile boolean optedOut;
    private volatile boolean blocked;
    private volatile boolean paused;

    public CollectorStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gc", this::answerConfiguration);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setOptedOut(boolean optedOut) {
        this.optedOut = optedOut;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The app key (_y) picks the server id, and the device's clock (_k, epoch seconds) gives the
     * offset to this collector's clock. A request without either is refused with 400.
     */
    private void answerConfiguration(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String body;
        int status;
        String deviceTime = params.get("_k");
        if (params.get("_y") == null || deviceTime == null || !deviceTime.matches("\\d+")) {
            status = 400;
            body = "{}";
        } else {
            long now = System.currentTimeMillis() / 1000;
            String serverId;
            synchronized (serverIds) {
                serverId = serverIds.get(params.get("_y"));
                if (serverId == null) {
                    serverId = String.valueOf(serverIds.size() + 1);
                    serverIds.put(params.get("_y"), serverId);
                }
            }
            status = 200;
            body = "{\"_x\":\"" + serverId + "\",\"_tm\":" + now + ",\"_df\":" + (now - Long.parseLong(deviceTime))
                    + ",\"_op\":" + flag(optedOut) + ",\"_bo\":" + flag(blocked) + ",\"_pp\":" + flag(paused) + "}";
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static int flag(boolean on) {
        return on ? 1 : 0;
    }
}

/*
 * Process-wide singleton that turns Encodable requests into GET URLs and fetches them on one
 * background thread. Concurrent requests for the same URL are merged. submit records a future
 * under the URL in the shared pending map and, for the first caller only, queues a RequestTask.
 * That task calls fetch, then resolve or reject, and settle completes every future waiting on that
 * URL. Access to pending is guarded by the map's own monitor, because the worker thread settles
 * results while callers submit new requests.
 */
package net.brinenor.tracking.android;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class RequestManager {

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static RequestManager instance = null;

    /**
     * Applied separately to the connect and read phases, so one call can take up to about 6
     * seconds before timing out.
     */
    private static final int TIMEOUT_MS = 3000;
    private static final int HTTP_OK = 200;
    private ExecutorService executor;
    /**
     * Maps each URL to the futures waiting for it. An entry exists from the first submit until
     * settle removes it.
     */
    private Map<String, List<ResultFuture>> pending;

    private RequestManager() {
        executor = Executors.newSingleThreadExecutor();
        pending = new HashMap<String, List<ResultFuture>>();
    }

    static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1. Closing the input is left to the
     * caller.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            while (true) {
                int len = in.read(buf);
                if (-1 == len) {
                    break;
                }
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            out.close();
        }
    }

    // Requests for the same URL share one network call; later callers join the pending list.
    synchronized <V> Future<V> submit(Encodable<V> request) {
        // Only identical URL strings are merged. Parameters follow the map's iteration order, so
        // two maps with the same entries but a different order produce separate requests.
        String url = buildUrl(request);
        ResultFuture<V> future = new ResultFuture<V>();
        synchronized (pending) {
            List<ResultFuture> futures = pending.get(url);
            if (futures != null) {
                futures.add(future);
                // A joining caller returns without scheduling anything and is completed by the
                // task already queued.
                return future;
            } else {
                futures = new ArrayList<ResultFuture>();
                futures.add(future);
                pending.put(url, futures);
            }
        }

        // The executor has one thread, so requests for different URLs run one after another in
        // submission order.
        executor.execute(new RequestTask(this, url, request));
        return future;
    }

    private String buildUrl(Encodable<?> encodable) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(encodable.getScheme())
                .encodedAuthority(encodable.getAuthority())
                .path(encodable.getPath());
        // A null parameter map leaves the URL without a query.
        Map<String, String> params = encodable.getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.toString();
    }

    byte[] fetch(String url) throws IOException {
        InputStream in = null;
        try {
            HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setUseCaches(true);
            con.setDoInput(true);
            con.connect();
            int responseCode = con.getResponseCode();
            // Any status other than 200, such as 204 or 404, becomes an IOException, which the
            // task passes to reject.
            if (HTTP_OK != responseCode) {
                throw new IOException("Invalid response code: " + responseCode);
            }
            in = con.getInputStream();
            return readAll(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    <V> void resolve(V result, String url) {
        settle(result, null, url);
    }

    void reject(Exception e, String url) {
        settle(null, e, url);
    }

    private <V> void settle(V result, Exception e, String url) {
        synchronized (pending) {
            // Removing the list inside the lock means a submit arriving after this point starts a
            // new request instead of joining a finished one.
            List<ResultFuture> futures = pending.remove(url);
            if (futures == null) {
                // No entry means this URL was already settled, so there is nothing to do.
                return;
            }

            // Every waiter receives the same result object or the same exception.
            for (ResultFuture future : futures) {
                if (e == null) {
                    future.complete(result);
                } else {
                    future.fail(e);
                }
            }
        }
    }
}

/*
 * Runs one merged request on the manager's worker thread. It fetches the URL, parses the bytes
 * with the request's own parse method and resolves all waiters. Any exception from fetching or
 * parsing is logged and rejects them instead.
 */
package net.brinenor.tracking.android;

class RequestTask implements Runnable {

    final RequestManager manager;
    final String url;
    final Encodable request;

    RequestTask(RequestManager manager, String url, Encodable request) {
        this.manager = manager;
        this.url = url;
        this.request = request;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            Logger.debug("Request: " + url);
            byte[] data = manager.fetch(url);
            Object value = request.parse(data);
            // Only unchecked casts connect the parsed value to each waiter's type, so parse must
            // return the type the submitter expects.
            manager.resolve(value, url);
        } catch (Exception e) {
            Logger.error("Failed to request.", e);
            manager.reject(e, url);
        }
    }

}

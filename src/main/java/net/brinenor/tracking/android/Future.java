package net.brinenor.tracking.android;

/**
 * A {@code Future} whose result can be passed to a callback.
 *
 * @param <V> The type of the result.
 */
interface Future<V> extends java.util.concurrent.Future<V> {

    /**
     * Add a callback function of result.
     *
     * @param callback A {@code ResultCallback} that receives the result
     * @return This instance
     */
    Future<V> addCallback(ResultCallback<V> callback);
}

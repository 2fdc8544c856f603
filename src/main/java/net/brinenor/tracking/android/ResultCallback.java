/*
 * Receives the result of an asynchronous task. Callers in this package treat a non-null e as
 * failure and ignore the result.
 */
package net.brinenor.tracking.android;

interface ResultCallback<V> {

  void onResult(V result, Exception e);
}

/*
 * A one-shot Future whose value or exception is set once by complete() or fail(), or replaced by a
 * cancellation. Threads blocked in get() wait on a Semaphore that is created lazily and released
 * all at once when the outcome is set. A single registered callback is taken under the lock and
 * notified outside it by posting a message to a main-looper Handler, so callbacks always run on
 * the main thread, whichever thread completed the future.
 */
package net.brinenor.tracking.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 計算結果・例外情報を保持するクラス。<br>
 */
class ResultFuture<V> implements Future<V> {

  /** ハンドラ */
  private final Handler handler;

  /**
   * キャンセルされたか
   */
  private boolean cancelled = false;

  /**
   * 処理が終了した場合はtrueを返却する。<br>
   * 正常終了と異常終了どちらも完了扱いとする。
   */
  private boolean done = false;

  /**
   * 結果
   */
  private V result = null;

  /**
   * 例外情報
   */
  private Exception exception = null;

  /**
   * 待機スレッドにより待機している Semaphore
   */
  private Semaphore waiters = null;

  /**
   * 完了コールバック
   */
  private ResultCallback<V> callback = null;

  /**
   * Futureの処理完了データ
   * 
   * @param <V> 結果データの型
   */
  private static class Completion<V> {
    /**
     * These fields snapshot the outcome and the target callback, so the message posted to the main
     * thread carries the values captured when it was sent.
     */
    final V value;
    final Exception error;
    final ResultCallback<V> callback;

    private Completion(V value, Exception error, ResultCallback<V> callback) {
      this.value = value;
      this.error = error;
      this.callback = callback;
    }

    private static <V> Completion<V> of(V value, Exception error, ResultCallback<V> callback) {
      return new Completion<V>(value, error, callback);
    }

    private void deliver() {
      callback.onResult(value, error);
    }
  }

  /**
   * Futureの処理完了メッセージハンドラ
   */

  private static class CompletionHandler extends Handler {

    /**
     * Bound to the main looper, so handleMessage, and therefore every callback, runs on the main
     * thread.
     */
    private CompletionHandler() {
      super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
      @SuppressWarnings("rawtypes")
      Completion completion = (Completion) msg.obj;
      if (completion != null) {
        completion.deliver();
      }
    }
  }

  /**
   * コンストラクタ
   * 
   */
  ResultFuture() {
    this.handler = new CompletionHandler();
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    ResultCallback<V> callback;

    synchronized (this) {
      // Cancelling after completion does nothing and returns false. A successful cancel makes
      // get() throw an ExecutionException wrapping a CancellationException.
      if (isDone()) {
        return false;
      }

      this.cancelled = true;
      this.exception = new CancellationException();
      this.result = null;

      // 待機しているスレッドを起床させる。
      releaseWaiters();

      // コールバックを取り出す。
      callback = takeCallback();
    }

    // コールバックで終了を通知する。
    notifyCallback(callback);

    return true;
  }

  @Override
  public V get() throws InterruptedException, ExecutionException {
    Semaphore semaphore;

    synchronized (this) {
      if (isDone()) {
        return getResult();
      }
      semaphore = getOrCreateWaiters();
    }

    // The semaphore was captured under the lock, so a release that happens before this acquire is
    // not missed: its permits are already waiting.
    semaphore.acquire();

    return getResult();
  }

  @Override
  public V get(long timeout, TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException {
    Semaphore semaphore;

    synchronized (this) {
      if (isDone()) {
        return getResult();
      }
      semaphore = getOrCreateWaiters();
    }

    // A timeout leaves the future pending, and a later get() reuses the same semaphore until the
    // outcome releases it.
    if (!semaphore.tryAcquire(timeout, unit)) {
      throw new TimeoutException();
    }

    return getResult();
  }

  private V getResult() throws ExecutionException {
    // An exception takes priority over the result; a completed future with a null result returns
    // null.
    if (exception != null) {
      throw new ExecutionException(exception);

    } else {
      return result;
    }
  }

  @Override
  public boolean isCancelled() {
    synchronized (this) {
      return cancelled;
    }
  }

  @Override
  public boolean isDone() {
    synchronized (this) {
      return done || cancelled;
    }
  }

  @Override
  public Future<V> addCallback(ResultCallback<V> listener) {
    ResultCallback<V> callback;

    synchronized (this) {
      // Replaces any earlier registered callback. If the future is already done, the callback is
      // taken now and notified with the stored outcome.
      this.callback = listener;
      callback = isDone() ? takeCallback() : null;
    }

    notifyCallback(callback);

    return this;
  }

  void complete(V data) {
    setResult(data, null);
  }

  void fail(Exception exception) {
    setResult(null, exception);
  }

  private void setResult(V value, Exception exception) {
    ResultCallback<V> callback;

    synchronized (this) {
      // Only the first outcome counts: a later complete(), fail(), or either call after cancel()
      // is ignored.
      if (isDone()) {
        return;
      }

      this.done = true;
      this.result = value;
      this.exception = exception;

      releaseWaiters();

      callback = takeCallback();

    }

    notifyCallback(callback);
  }

  /**
   * コールバックを取り出す。
   */
  private ResultCallback<V> takeCallback() {
    ResultCallback<V> theCallback = callback;
    callback = null;
    return theCallback;
  }

  /**
   * コールバックに通知する。
   * 
   * @param destCallback 対象のコールバック。
   */
  private void notifyCallback(ResultCallback<V> destCallback) {
    if (destCallback != null) {
      handler.sendMessage(handler.obtainMessage(0, Completion.of(result, exception, destCallback)));
    }
  }

  private Semaphore getOrCreateWaiters() {
    if (waiters == null) {
      // Starts with zero permits, so get() blocks until the outcome is set.
      waiters = new Semaphore(0);
    }
    return waiters;
  }

  /**
   * Wakes every waiting thread, then drops the semaphore, so the next get() creates a fresh one.
   */
  private void releaseWaiters() {
    if (waiters != null) {
      // Releasing Integer.MAX_VALUE permits also lets any later acquire on this captured instance
      // pass at once.
      waiters.release(Integer.MAX_VALUE);
      waiters = null;
    }
  }
}

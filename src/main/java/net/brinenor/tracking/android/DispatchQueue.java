/*
 * Runs stored records and periodic flushes one at a time on a single background thread. enqueue
 * wraps each payload in a RecordStore and appends it to a blocking queue, and a scheduler appends
 * the shared flush dispatcher every interval. One worker takes items in FIFO order and calls
 * dispatch on each, so no two items from this queue run at once. Nothing is processed until start
 * is called; before that, items only pile up.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class DispatchQueue {

    private final Context context;
    /**
     * The queue is unbounded, so add never blocks the caller.
     */
    private LinkedBlockingQueue<Dispatcher> queue = new LinkedBlockingQueue<Dispatcher>();
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * One dispatcher instance serves every flush, so several flush entries can sit in the queue
     * back to back.
     */
    private Dispatcher flushTask;
    private long flushIntervalSeconds;

    DispatchQueue(Context context, ConfigManager configManager) {
        this.context = context;
        this.flushTask = new EventDispatcher(context, configManager);
        // scheduleAtFixedRate uses this value as both the initial delay and the period.
        this.flushIntervalSeconds = TrackingConfig.getDispatchInterval(context);
    }

    void start() {
        executor.execute(new QueueWorker());
        scheduler.scheduleAtFixedRate(new FlushTimer(),
                flushIntervalSeconds, flushIntervalSeconds, TimeUnit.SECONDS);
    }

    void enqueue(Payload payload) {
        enqueue(payload, false);
    }

    /**
     * The record goes in before the flush entry, so with the FIFO worker that flush runs only
     * after this record is handled.
     */
    void enqueue(Payload payload, boolean flushing) {
        queue.add(new RecordStore(context, payload));
        if (flushing) {
            queue.add(flushTask);
        }
    }

    private class QueueWorker implements Runnable {
        @Override
        public void run() {
            while (true) {
                Dispatcher dispatcher = null;
                try {
                    dispatcher = queue.take();
                } catch (InterruptedException e) {
                    // An interrupt is swallowed and the loop resumes; the loop has no exit.
                    continue;
                }
                dispatcher.dispatch();
            }
        }
    }

    private class FlushTimer implements Runnable {
        @Override
        public void run() {
            // Adds the flush entry behind whatever is already queued, so it waits for earlier
            // records.
            queue.add(flushTask);
        }
    }
}

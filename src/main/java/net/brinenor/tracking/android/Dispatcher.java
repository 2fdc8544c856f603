package net.brinenor.tracking.android;

/**
 * One unit of work for Dispatcher2's worker: store a record or flush the store.
 */
interface Dispatcher {
    void dispatch();
}

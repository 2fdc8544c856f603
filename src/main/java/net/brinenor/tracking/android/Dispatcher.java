package net.brinenor.tracking.android;

/**
 * One unit of work for DispatchQueue's worker: store a record or flush the store.
 */
interface Dispatcher {
    void dispatch();
}

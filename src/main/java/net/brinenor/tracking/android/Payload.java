package net.brinenor.tracking.android;

/**
 * Content queued through Dispatcher2.enqueue, given as raw bytes.
 */
interface Payload {
    byte[] toBytes();
}

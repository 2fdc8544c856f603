package net.brinenor.tracking.android;

/**
 * Content queued through DispatchQueue.enqueue, given as raw bytes.
 */
interface Payload {
    byte[] toBytes();
}

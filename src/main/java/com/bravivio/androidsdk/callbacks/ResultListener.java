package com.bravivio.androidsdk.callbacks;

/**
 * Receives the outcome of an SDK call on the main thread.
 */
public interface ResultListener<T> {
    void callback(T result);
}

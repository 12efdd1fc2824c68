package com.quanefen.analytics.proxy;

/**
 * Called once a request ends; the result is null on failure.
 */
public interface IReqComplete<T> {
    void onComplete(T result);
}

package com.fenrovan.yuki.quanefen;

/**
 * Result of a request: the decoded payload, or a failure code with its message.
 */
public interface IReqResult<T> {
    void onSuccess(T result);
    void onFailure(int code, String msg);
}

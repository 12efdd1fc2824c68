package com.fenrovan.utils;

/**
 * A task to run once its moment comes.
 */
public interface ICallBack {
    void Run();
}

/*
 * Reports whether an operation succeeded as a single boolean.
 */
package com.fenrovan.yuki.gamedebugconfig;

public interface ICallback {
    void OnResult(boolean success);
}

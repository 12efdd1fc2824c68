/*
 * Receives an error number and text that a plugin reports outward.
 */
package com.fenrovan.yuki.quanefen;

public interface IReportErrorInfoListener {
    void onError(String no, String info);
}

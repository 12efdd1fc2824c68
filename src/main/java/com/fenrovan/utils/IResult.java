package com.fenrovan.utils;

/**
 * A result code, such as the button a dialog was closed with.
 */
public interface IResult {
    void onResult(int result);
}

package com.fenrovan.yuki.quanefen;

/**
 * A permission was refused and may not be asked for again.
 */
public class ExceptionReject extends Exception {
    public ExceptionReject(String message) {
        super(message);
    }
}

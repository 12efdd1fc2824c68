package com.fenrovan.yuki.library.m9games;

public final class R {
    private R() { }
}

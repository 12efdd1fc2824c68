package com.fenrovan.yuki.library.payorder;

public final class R {
    private R() { }
}

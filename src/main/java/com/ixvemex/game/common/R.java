package com.ixvemex.game.common;

/**
 * Android资源索引
 * */

public final class R {

    private R() {}
}

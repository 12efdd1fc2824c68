package com.quanefen.combine;

public final class R {
    private R() {}
}

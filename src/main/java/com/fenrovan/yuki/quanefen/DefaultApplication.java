package com.fenrovan.yuki.quanefen;

import android.app.Application;
import android.content.Context;

/**
 * Forwards attachBaseContext and onCreate to ApplicationImpl, each after the matching super call,
 * then starts the SDK manager with this build's settings.
 */
public class DefaultApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationImpl.ins().onCreate(this);
        QuaneFenManager.ins().init(this, BuildConfig.class);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ApplicationImpl.ins().attachBaseContext(this, base);
    }
}

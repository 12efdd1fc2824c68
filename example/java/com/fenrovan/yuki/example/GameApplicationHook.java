package com.fenrovan.yuki.example;

import android.app.Application;
import android.content.Context;

import com.fenrovan.yuki.quanefen.IApplication;
import com.fenrovan.yuki.quanefen.QuaneFenManager;

/**
 * The game's Application hook, found through ServiceLoader: it turns on the health notice before
 * the SDK starts.
 */
public class GameApplicationHook implements IApplication {
    @Override
    public void onCreate(Application application) {
        QuaneFenManager.ins().setEnabledJKGG(true, 3);
    }

    @Override
    public void attachBaseContext(Application application, Context base) {
    }
}

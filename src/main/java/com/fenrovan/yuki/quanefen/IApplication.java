/*
 * Two application lifecycle hooks, each given the Application instance they serve.
 */
package com.fenrovan.yuki.quanefen;

import android.app.Application;
import android.content.Context;

public interface IApplication {
    void onCreate(Application application);
    void attachBaseContext(Application application, Context base);
}

/*
 * Callback that receives a View to act on.
 */
package com.fenrovan.yuki.quanefen;

import android.view.View;

public interface IHandlerView {
    void run(View view);
}

package com.fenrovan.yuki.gamedebugconfig;

import android.content.Intent;

/**
 * Receives the result of an activity started for a result with request code ID().
 */
public interface IActivityData {
    void OnResult(int resultCode, Intent data);
    int ID();
}

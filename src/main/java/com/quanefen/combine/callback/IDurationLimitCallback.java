/*
 * Single notification, with no arguments, that a duration limit was reached.
 */
package com.quanefen.combine.callback;

public interface IDurationLimitCallback {
    public void onDurationLimit();
}

/*
 * Answers from the exit dialog: onExit for the confirm button, onCancel for the other button.
 */
package com.fenrovan.yuki.quanefen;

public interface IExitInterface {
    void onExit();
    void onCancel();
}

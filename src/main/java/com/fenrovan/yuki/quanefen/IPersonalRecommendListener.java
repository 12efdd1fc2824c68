/*
 * Result of setting personalized recommendation: success, failure text, or next activation.
 */
package com.fenrovan.yuki.quanefen;

public interface IPersonalRecommendListener {
    void onSuccess();
    void onFailure(String Err);
    void onNextActivation();
}

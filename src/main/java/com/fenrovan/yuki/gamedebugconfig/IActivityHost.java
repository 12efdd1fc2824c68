package com.fenrovan.yuki.gamedebugconfig;

/**
 * The activity that passes its activity results on to the registered receivers.
 */
public interface IActivityHost {
    void Regist(IActivityData data);
}

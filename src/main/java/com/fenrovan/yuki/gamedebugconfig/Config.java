package com.fenrovan.yuki.gamedebugconfig;

/**
 * The game's debug settings, stored as JSON on external storage.
 */
public class Config {
    public boolean isDebug;
    public boolean testStuck;
}

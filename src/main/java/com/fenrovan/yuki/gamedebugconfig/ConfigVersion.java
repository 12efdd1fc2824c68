package com.fenrovan.yuki.gamedebugconfig;

/**
 * Wraps the Config JSON with the format version it was written in.
 */
public class ConfigVersion {
    /**
     * A new object carries the current format's version.
     */
    public double version = 1.0;
    public String configStr;

    public ConfigVersion() {}

    public ConfigVersion(String configStr) {
        this.configStr = configStr;
    }
}

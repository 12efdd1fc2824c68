// Stand-in for the NGA ad SDK (an ad service that cannot be had here).
package cn.sirius.nga.config;

public class NGAdConfig {
    private final String appId;
    private final NGCustomController customController;

    private NGAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.customController = builder.customController;
    }

    public String getAppId() {
        return appId;
    }

    /** What the SDK asks about the device and the player. */
    public NGCustomController getCustomController() {
        return customController;
    }

    public static class Builder {
        private String appId;
        private NGCustomController customController;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAllowShowNotify(boolean allow) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setCustomController(NGCustomController controller) {
            this.customController = controller;
            return this;
        }

        public NGAdConfig build() {
            return new NGAdConfig(this);
        }
    }
}

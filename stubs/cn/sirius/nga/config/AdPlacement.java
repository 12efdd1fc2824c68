// Stand-in for the NGA ad SDK (an ad service that cannot be had here).
package cn.sirius.nga.config;

/**
 * Where an ad is to be shown: its code id and the screen orientation.
 */
public class AdPlacement {
    private final String codeId;

    private AdPlacement(Builder builder) {
        this.codeId = builder.codeId;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdPlacement build() {
            return new AdPlacement(this);
        }
    }
}

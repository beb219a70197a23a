// Stand-in for com.yuyh.library.imgsel.config.ISCameraConfig: options for taking one photo; crop is not available with the system camera, so it keeps none.
package com.yuyh.library.imgsel.config;

public class ISCameraConfig {

    public static class Builder {
        public Builder needCrop(boolean needCrop) {
            return this;
        }

        public ISCameraConfig build() {
            return new ISCameraConfig();
        }
    }
}

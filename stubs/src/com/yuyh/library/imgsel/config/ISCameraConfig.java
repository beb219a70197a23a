// Stand-in for com.yuyh.library.imgsel.config.ISCameraConfig (smuyyh ImageSelector): options for taking one photo.
package com.yuyh.library.imgsel.config;

public class ISCameraConfig {
    /** Crop the photo after taking it (not available with the system camera; see ISNav). */
    public final boolean needCrop;

    private ISCameraConfig(Builder builder) {
        this.needCrop = builder.needCrop;
    }

    public static class Builder {
        private boolean needCrop;

        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public ISCameraConfig build() {
            return new ISCameraConfig(this);
        }
    }
}

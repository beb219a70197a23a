// Stand-in for com.yuyh.library.imgsel.config.ISListConfig: options for picking images from the gallery.
package com.yuyh.library.imgsel.config;

/**
 * Only the options the system picker can follow are kept; crop, colours, texts and the back icon
 * describe a selector screen of its own, which there is not.
 */
public class ISListConfig {
    public final boolean multiSelect;
    public final boolean needCamera;
    public final int maxNum;
    public final String title;

    private ISListConfig(Builder builder) {
        multiSelect = builder.multiSelect;
        needCamera = builder.needCamera;
        maxNum = builder.maxNum;
        title = builder.title;
    }

    public static class Builder {
        private boolean multiSelect;
        private boolean needCamera;
        private int maxNum;
        private String title;

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            this.needCamera = needCamera;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            return this;
        }

        /**
         * Ignored in this stub, while the real selector uses it to keep earlier selected images
         * checked when the picker opens again.
         */
        public Builder rememberSelected(boolean rememberSelected) {
            return this;
        }

        public Builder backResId(int backResId) {
            return this;
        }

        public Builder btnBgColor(int btnBgColor) {
            return this;
        }

        public Builder btnTextColor(int btnTextColor) {
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            return this;
        }

        public Builder titleBgColor(int titleBgColor) {
            return this;
        }

        public Builder titleColor(int titleColor) {
            return this;
        }

        public Builder btnText(String btnText) {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            return this;
        }

        public ISListConfig build() {
            return new ISListConfig(this);
        }
    }
}

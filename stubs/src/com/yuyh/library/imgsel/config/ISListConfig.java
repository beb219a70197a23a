// Stand-in for com.yuyh.library.imgsel.config.ISListConfig (smuyyh ImageSelector): options for picking images from the gallery.
package com.yuyh.library.imgsel.config;

/**
 * The colours, texts and back icon describe the selector's own screen, which the system picker
 * used by ISNav does not have; they are kept as given.
 */
public class ISListConfig {
    public final boolean multiSelect;
    public final boolean needCamera;
    public final boolean needCrop;
    public final boolean rememberSelected;
    public final int backResId;
    public final int btnBgColor;
    public final int btnTextColor;
    public final int maxNum;
    public final int statusBarColor;
    public final int titleBgColor;
    public final int titleColor;
    public final String btnText;
    public final String title;
    public final int aspectX;
    public final int aspectY;
    public final int outputX;
    public final int outputY;

    private ISListConfig(Builder builder) {
        multiSelect = builder.multiSelect;
        needCamera = builder.needCamera;
        needCrop = builder.needCrop;
        rememberSelected = builder.rememberSelected;
        backResId = builder.backResId;
        btnBgColor = builder.btnBgColor;
        btnTextColor = builder.btnTextColor;
        maxNum = builder.maxNum;
        statusBarColor = builder.statusBarColor;
        titleBgColor = builder.titleBgColor;
        titleColor = builder.titleColor;
        btnText = builder.btnText;
        title = builder.title;
        aspectX = builder.aspectX;
        aspectY = builder.aspectY;
        outputX = builder.outputX;
        outputY = builder.outputY;
    }

    public static class Builder {
        private boolean multiSelect;
        private boolean needCamera;
        private boolean needCrop;
        private boolean rememberSelected;
        private int backResId;
        private int btnBgColor;
        private int btnTextColor;
        private int maxNum;
        private int statusBarColor;
        private int titleBgColor;
        private int titleColor;
        private String btnText;
        private String title;
        private int aspectX;
        private int aspectY;
        private int outputX;
        private int outputY;

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            this.needCamera = needCamera;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder rememberSelected(boolean rememberSelected) {
            this.rememberSelected = rememberSelected;
            return this;
        }

        public Builder backResId(int backResId) {
            this.backResId = backResId;
            return this;
        }

        public Builder btnBgColor(int btnBgColor) {
            this.btnBgColor = btnBgColor;
            return this;
        }

        public Builder btnTextColor(int btnTextColor) {
            this.btnTextColor = btnTextColor;
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder titleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder titleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder btnText(String btnText) {
            this.btnText = btnText;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            this.outputX = outputX;
            this.outputY = outputY;
            return this;
        }

        public ISListConfig build() {
            return new ISListConfig(this);
        }
    }
}

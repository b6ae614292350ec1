// Stand-in for the WindMill SDK's native video options.
package com.velrilio.sdk.natives;

public class WMVideoOption {
    private WMVideoOption() {
    }

    /**
     * Each setter ignores its value in this stub, whereas the SDK's builder configures video
     * playback.
     */
    public static class Builder {
        public Builder setEnableDetailPage(boolean enable) {
            return this;
        }

        public Builder setNeedCoverImage(boolean need) {
            return this;
        }

        public Builder setEnableUserControl(boolean enable) {
            return this;
        }

        public Builder setNeedProgressBar(boolean need) {
            return this;
        }

        public WMVideoOption build() {
            return new WMVideoOption();
        }
    }
}

package com.qq.e.ads.cfg;

/**
 * A stand-in of the GDT SDK's video options; the stand-in plays no video, so they change nothing.
 */
public class VideoOption {

    public static class Builder {

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}

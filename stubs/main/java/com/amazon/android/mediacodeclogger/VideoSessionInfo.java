/*
 * Stand-in for the device's media-codec logger's video session: one playing video, by codec name.
 */
package com.amazon.android.mediacodeclogger;

public class VideoSessionInfo {
    private final String mCodecName;

    public VideoSessionInfo(String codecName) {
        mCodecName = codecName;
    }

    @Override
    public String toString() {
        return "VideoSessionInfo{" + mCodecName + "}";
    }
}

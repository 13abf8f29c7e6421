// Stand-in (see MediaTranscoder): builds the output format for a transcode.
package com.elsaza.videodialog.format;

public class MediaFormatStrategyPresets {
    /** bitrate in bits per second; resolution is the short side in pixels. */
    public static MediaFormatStrategy createAndroidStrategy(int bitrate, int resolution) {
        return new MediaFormatStrategy(bitrate, resolution);
    }
}

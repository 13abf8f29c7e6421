// Stand-in (see MediaTranscoder): the output format that a transcode was asked for.
package com.elsaza.videodialog.format;

public class MediaFormatStrategy {
    public final int bitrate;
    public final int resolution;

    MediaFormatStrategy(int bitrate, int resolution) {
        this.bitrate = bitrate;
        this.resolution = resolution;
    }
}

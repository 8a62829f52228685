// Stand-in for libffmpeg's FFmpegNotSupportedException: ffmpeg cannot be used on this device.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    private static final long serialVersionUID = 1L;

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}

// Stand-in for libffmpeg's FFmpegCommandAlreadyRunningException: a previous command is still running.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    private static final long serialVersionUID = 1L;

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}

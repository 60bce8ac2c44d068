// Stand-in for FFmpegAndroid (com.writingminds:FFmpegAndroid), whose Android binaries cannot run here.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}

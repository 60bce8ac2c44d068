// Stand-in for FFmpegAndroid (com.writingminds:FFmpegAndroid), whose Android binaries cannot run here.
package com.github.hiteshsondhi88.libffmpeg;

/** Told how one ffmpeg command runs, on the main thread; override what you need. */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}

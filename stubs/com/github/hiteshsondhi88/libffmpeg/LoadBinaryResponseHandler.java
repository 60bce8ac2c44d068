// Stand-in for FFmpegAndroid (com.writingminds:FFmpegAndroid), whose Android binaries cannot run here.
package com.github.hiteshsondhi88.libffmpeg;

/** Told how loading the ffmpeg binary went; override what you need. */
public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}

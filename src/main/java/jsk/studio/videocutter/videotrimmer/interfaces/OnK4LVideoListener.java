/*
 * Tells the owner that the trimmer's video is prepared and its handles set.
 */
package jsk.studio.videocutter.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}

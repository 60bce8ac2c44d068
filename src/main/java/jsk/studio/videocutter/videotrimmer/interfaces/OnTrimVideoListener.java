/*
 * Trim outcomes for the owner; the trimmer itself only calls onTrimError, on a playback error.
 */
package jsk.studio.videocutter.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimStarted();

    void onTrimSaved(Uri uri);

    void onTrimCancelled();

    void onTrimError(String message);
}

/*
 * Inflates a layout holding the video, a time label and two seek bars, and keeps the selection as
 * the bars' progress in seconds. Preparing the video resets both bars to its full length and tells
 * the optional prepared listener; a playback error goes to the optional trim listener. Each bar's
 * listener pulls its own value back when it would cross the other, and every accepted move
 * refreshes the label; only the start bar moves the video.
 */
package jsk.studio.videocutter.videotrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.util.TimeFormat;
import jsk.studio.videocutter.videotrimmer.interfaces.OnK4LVideoListener;
import jsk.studio.videocutter.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Shows a video and two handles, start and end, over its duration in whole seconds. Once the
 * video is prepared the handles span all of it; the start handle never passes the end one.
 */
public class K4LVideoTrimmer extends LinearLayout {

    private VideoView videoView;
    private TextView infoView;
    private SeekBar startHandle, endHandle;
    /**
     * Both listeners start null and each callback checks for that, so either may be left unset.
     */
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        videoView = (VideoView) findViewById(R.id.video_loader);
        infoView = (TextView) findViewById(R.id.textTimeSelection);
        startHandle = (SeekBar) findViewById(R.id.handlerStart);
        endHandle = (SeekBar) findViewById(R.id.handlerEnd);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Whole seconds, rounded down: 65800 ms gives 65, so both maxima and the end
                // handle become 65.
                int seconds = mp.getDuration() / 1000;
                startHandle.setMax(seconds);
                endHandle.setMax(seconds);
                startHandle.setProgress(0);
                endHandle.setProgress(seconds);
                // Setting a progress equal to the old one fires no change, so the label is
                // refreshed here directly.
                showSelection();
                if (onK4LVideoListener != null) {
                    onK4LVideoListener.onVideoPrepared();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (onTrimVideoListener != null) {
                    onTrimVideoListener.onTrimError("Something went wrong reason : " + what);
                }
                // Returning false reports the error as not handled, so the VideoView's own error
                // handling still follows.
                return false;
            }
        });

        startHandle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging past the end snaps back to it; setProgress fires this listener again
                // with the clamped value, which passes and seeks. With the end at 10, a drag to 12
                // lands on 10 and seeks to 10000 ms.
                if (progress > endHandle.getProgress()) {
                    seekBar.setProgress(endHandle.getProgress());
                    return;
                }
                videoView.seekTo(progress * 1000);
                showSelection();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        endHandle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The end handle clamps the same way but never seeks, so the video stays at the
                // start position.
                if (progress < startHandle.getProgress()) {
                    seekBar.setProgress(startHandle.getProgress());
                    return;
                }
                showSelection();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showSelection() {
        // Handles hold seconds and formatDuration takes milliseconds, so 65 becomes 65000 and
        // shows "01:05".
        infoView.setText(TimeFormat.formatDuration(getLeftPos() * 1000) + " - "
                + TimeFormat.formatDuration(getRightPos() * 1000));
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        onTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        onK4LVideoListener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
        videoView.requestFocus();
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The start handle, in seconds. */
    public int getLeftPos() {
        return startHandle.getProgress();
    }

    /** The end handle, in seconds. */
    public int getRightPos() {
        return endHandle.getProgress();
    }

    /**
     * Selected length in seconds; zero when the handles meet.
     */
    public int getDifference() {
        return getRightPos() - getLeftPos();
    }

    /**
     * Stops playback; the view plays nothing more until a new video is set.
     */
    public void destroy() {
        videoView.stopPlayback();
    }
}

/*
 * Screen that loads the video chosen on another screen into a trimmer view and cuts the chosen
 * window with ffmpeg. initViews reads the selected path from Storage, binds the trimmer and its
 * listeners, and prepares a non-cancellable progress dialog. A tap on the trim button tries to
 * show an interstitial ad. It then builds a stream-copy ffmpeg command that writes to
 * Storage.trimVideoPath, and runFFmpeg copies that file to a freshly stamped
 * Storage.outputVideoPath and closes the screen. The ad is rebuilt on each resume and destroyed
 * with the activity.
 */
package jsk.studio.videocutter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.util.Storage;
import jsk.studio.videocutter.videotrimmer.K4LVideoTrimmer;
import jsk.studio.videocutter.videotrimmer.interfaces.OnK4LVideoListener;
import jsk.studio.videocutter.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimVideoActivity extends AppCompatActivity implements Button.OnClickListener, OnTrimVideoListener,OnK4LVideoListener {
    K4LVideoTrimmer videoTrimmer;
    ProgressDialog progressDialog;
    FFmpeg ffmpeg;
    /**
     * Left and right marks are read from the trimmer on each tap; duration is their difference and
     * becomes the ffmpeg -t value.
     */
    long leftPos;
    long rightPos;
    long duration;
    int mode = 1;
    /**
     * Copied from Storage.selectedVideoPath by loadVideoPath; null means nothing was chosen, and
     * then the trimmer is never set up and a tap only shows a toast.
     */
    String videoPath;
    TextView videoNameView,replaceVideoView;
    Toolbar toolbar;
    ImageView backButton;
    TextView titleView;
    Button trimButton;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        initViews();
        showVideoName();
    }

    /**
     * Runs after initViews and sets the same underlined name again when a path is selected,
     * spanning the underline from 0 to the name's length; with no path it only logs.
     */
    private void showVideoName() {
        if(Storage.selectedVideoPath!=null){
            SpannableString spanString = new SpannableString(Storage.selectedVideoName);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            videoNameView.setText(spanString);
        }else {
            Log.i("vv","video does not selected...");
        }

    }
    /*************set view******/
    public void initViews() {
        ffmpeg = FFmpeg.getInstance(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.headerimageback);
        titleView = (TextView) toolbar.findViewById(R.id.lblTitle);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        videoNameView = (TextView) findViewById(R.id.videoname);
        videoNameView.setSelected(true);
        replaceVideoView = (TextView) findViewById(R.id.layreplaceVideo);
        // A null name becomes an empty string, so the span is built over the range 0 to 0 instead
        // of from null.
        SpannableString spanString = new SpannableString(Storage.selectedVideoName == null ? "" : Storage.selectedVideoName);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        videoNameView.setText(spanString);

        // Replacing the video just goes back, the same as the toolbar arrow.
        replaceVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The trim action is bound to the btnMute id, and onClick switches on that same id, so the
        // two must change together.
        trimButton = (Button) findViewById(R.id.btnMute);
        trimButton.setOnClickListener(this);
        // Must run before the check below; otherwise videoPath is still null and the trimmer gets
        // no source or listeners.
        loadVideoPath();

        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        videoNameView.setSelected(true);

        // With no trimmer view or no path, the trimmer stays unconfigured and no trim callbacks
        // arrive.
        if (videoTrimmer != null && videoPath != null) {
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoURI(Uri.parse(videoPath));
            videoTrimmer.setVideoInformationVisibility(true);
        }
        // Not cancellable, so the user cannot dismiss it while ffmpeg runs; runFFmpeg's onFinish
        // dismisses it.
        progressDialog = new ProgressDialog(TrimVideoActivity.this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onTrimStarted() {

    }

    /**
     * Comes from the trimmer's own save path, not from runFFmpeg. It shows the saved path, opens
     * the result in any viewer for video/mp4 and closes the screen. The toast is posted with
     * runOnUiThread, so the call may come from any thread.
     */
    @Override
    public void onTrimSaved(final Uri uri) {

        TrimVideoActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(TrimVideoActivity.this, getString(R.string.video_saved_at, uri.getPath()), Toast.LENGTH_SHORT).show();
            }
        });

        Intent res = new Intent(Intent.ACTION_VIEW, uri);
        res.setDataAndType(uri, "video/mp4");
        startActivity(res);
        finish();
    }

    /**
     * Releases the trimmer before closing the screen.
     */
    @Override
    public void onTrimCancelled() {
        videoTrimmer.destroy();
        finish();
    }

    @Override
    public void onTrimError(final String message) {
        TrimVideoActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(TrimVideoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        TrimVideoActivity.this.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    /**
     * Reads the shared selection once, so later changes to Storage.selectedVideoPath are not seen
     * by this screen.
     */
    public void loadVideoPath() {
        videoPath = Storage.selectedVideoPath;
    }

    /**
     * The ad is shown before the trim starts and does not hold it back; when no ad has loaded,
     * nothing is shown and the trim goes ahead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMute:

                showInterstitialAd();

                if (videoPath != null) {
                    leftPos = videoTrimmer.getLeftPos();
                    rightPos = videoTrimmer.getRightPos();
                    Log.i("vb",""+leftPos);
                    Log.i("vb",""+rightPos);
                    // Example: marks at 2000 and 5000 give a duration of 3000; leftPos and this
                    // value become the -ss and -t arguments.
                    duration = rightPos-leftPos;
                    // A zero difference means no window is selected, so no command runs.
                    if (videoTrimmer.getDifference() == 0){
                        Toast.makeText(TrimVideoActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Each cut gets its own time-stamped name, so an earlier one is kept.
                        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        // Set before runFFmpeg because its onFinish reads this shared field as the
                        // copy target; the name is the stamp followed directly by video.mp4, with
                        // no separator.
                        Storage.outputVideoPath = Storage.externalRoot + "/" + Storage.appFolderName + "/" + stamp + Storage.videoFileName;
                        // -y lets ffmpeg overwrite the fixed trim file left by an earlier cut, and
                        // both codecs are copied, so nothing is re-encoded. Output always goes to
                        // Storage.trimVideoPath and is copied afterwards.
                        String[] cmd = {"-y", "-i", videoPath, "-vcodec", "copy", "-acodec", "copy", "-ss", "" + leftPos, "-t", "" + duration, Storage.trimVideoPath};
                        runFFmpeg(cmd);
                    }

                } else {
                    Toast.makeText(TrimVideoActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Runs cmd and reports through the listener below. On start it shows the progress dialog. On
     * finish it copies the trim file to the output path, sets RESULT_OK and closes the screen; if
     * the command or the copy failed, it says so and the screen stays. If the run cannot start,
     * the exception is only logged and no dialog appears.
     */
    private void runFFmpeg(final String cmd[]) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                // Set only by onFailure and read in onFinish, so a command reported as failed
                // skips the copy.
                boolean failed;

                @Override
                public void onFailure(String s) {
                    Log.i("vv", "onFailure: ");
                    failed = true;

                }

                @Override
                public void onSuccess(String output) {
                    Log.i("vv", "onSuccess: " + output);
                }

                @Override
                public void onProgress(String progress) {
                    Log.d("vv", "Started command : ffmpeg " + progress);
                    Log.i("vv", "onProgress: ");
                }

                @Override
                public void onStart() {
                    Log.i("vv", "onStart: ");
                    Log.d("vv", "Started command : ffmpeg " + cmd);
                    progressDialog.setMessage("Trimming Video...");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d("vv", "Finished command : ffmpeg " + cmd);
                    progressDialog.dismiss();

                    try {
                        if (!failed) {
                            // Copies rather than moves, so the fixed trim file stays behind and
                            // the next cut overwrites it through -y.
                            Storage.copyFile(new File(Storage.trimVideoPath), new File(Storage.outputVideoPath));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    if (failed) {
                        Toast.makeText(TrimVideoActivity.this, "Video not saved..", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // RESULT_OK is set only on this path; going back or failing leaves the default
                    // cancelled result.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {

            // Reached when an earlier ffmpeg run is still going; Storage.outputVideoPath has
            // already been changed for this tap.
            Log.i("vv", "execFFmpegBinary: " + e.toString());
        }
    }
    /**
     * Builds and loads a new interstitial each time, destroying the previous one. The listener
     * callbacks are left empty.
     */
    private void loadInterstitialAd(){
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.inter_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading is asynchronous, and isAdLoaded stays false until it completes, so a tap made
        // before then shows no ad.
        interstitialAd.loadAd();
    }

    private void showInterstitialAd(){
        if(interstitialAd!=null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so an ad can be ready for the next tap on the trim button.
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // The interstitial is made on the first resume.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}

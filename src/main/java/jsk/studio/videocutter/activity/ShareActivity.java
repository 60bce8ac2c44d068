/*
 * Plays the saved output as soon as the screen opens and wires two buttons: one hands the file to
 * other apps, and the other reports back to the screen that started this one and closes. The path
 * is read from Storage.outputVideoPath, so it must already name the new file when this screen
 * starts.
 */
package jsk.studio.videocutter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import java.io.File;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.util.Storage;

/**
 * Shows and plays the cut just saved at Storage.outputVideoPath. Share sends it through a
 * chooser; Home finishes with RESULT_OK and "isSave", so the album screen closes too.
 */
public class ShareActivity extends AppCompatActivity {

    VideoView videoView;
    Button shareButton, homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoPath(Storage.outputVideoPath);
        videoView.start();

        shareButton = (Button) findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo();
            }
        });

        homeButton = (Button) findViewById(R.id.btnHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads "isSave" from this result; leaving with Back sets no result, so
                // RESULT_CANCELED comes back without it.
                Intent data = new Intent();
                data.putExtra("isSave", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void shareVideo() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("video/*");
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Storage.outputVideoPath)));
        startActivity(Intent.createChooser(i, "Share Video using"));
    }
}

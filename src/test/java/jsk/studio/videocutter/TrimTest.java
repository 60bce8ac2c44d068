/*
 * Robolectric tests of the Trim screen: cutting a chosen range of a video made for the test, a cut
 * that fails, and cases where nothing is cut. trimScreen walks from home through Start and the
 * album grid to the Trim screen. It then does the phone player's job by preparing a MediaPlayer of
 * the given length and handing it to the VideoView's prepared listener. The album screen and the
 * intent that opened Trim are kept in fields, so a test can hand results back to albums in order.
 * Storage's static paths are read and written directly to set up and check files.
 */
package jsk.studio.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import jsk.studio.videocutter.activity.MainAlbumActivity;
import jsk.studio.videocutter.activity.ShareActivity;
import jsk.studio.videocutter.activity.SplashActivity;
import jsk.studio.videocutter.activity.TrimVideoActivity;
import jsk.studio.videocutter.util.Storage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrimTest extends AppTestBase {
    private MainAlbumActivity albums;
    private Intent trimIntent;

    /** From the home screen to the Trim screen of the one video, prepared as the phone's player would. */
    private TrimVideoActivity trimScreen(int seconds) throws Exception {
        String path = makeVideo("Movies", "clip.mp4", seconds).getPath();
        SplashActivity home = startApp();
        tap(home, R.id.ll_Start);
        albums = open(home, MainAlbumActivity.class);
        RecyclerView grid = albums.findViewById(R.id.video_list);
        // The album grid must show the one clip from Movies before its row can be tapped.
        idleUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.itemofvideo).performClick();
        // The intent is peeked, not taken, so open can still start Trim from it; the copy serves
        // receiveResult later.
        trimIntent = shadowOf(albums).peekNextStartedActivity();
        TrimVideoActivity trim = open(albums, TrimVideoActivity.class);

        // MediaInfo takes the duration in milliseconds and a preparation delay. For example, 10
        // seconds gives 10000 ms, which the screen turns into an end handle at 10.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        VideoView video = trim.findViewById(R.id.video_loader);
        // The listener is called by hand with the prepared player. This sets the handles and the
        // time label that the tests read.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return trim;
    }

    /**
     * The end handle is moved first. The start handle is held at or below the end one, so start
     * then lands on its value for any start ≤ end.
     */
    private static void setHandles(Activity trim, int start, int end) {
        ((SeekBar) trim.findViewById(R.id.handlerEnd)).setProgress(end);
        ((SeekBar) trim.findViewById(R.id.handlerStart)).setProgress(start);
    }

    /**
     * Scans every video row in the media store for this exact path and returns its DURATION in
     * seconds, e.g. 3100 ms gives 3.1. A cut that was not added to the media store fails the test.
     */
    private double savedLength(Activity screen, String path) {
        try (Cursor cursor = screen.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)).equals(path)) {
                    return cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000.0;
                }
            }
        }
        throw new AssertionError("not in the media store: " + path);
    }

    @Test
    public void cutFromTwoToFiveSavesThreeSecondsAndSharesThem() throws Exception {
        TrimVideoActivity trim = trimScreen(10);
        SeekBar end = trim.findViewById(R.id.handlerEnd);
        assertEquals(10, end.getProgress());
        assertEquals("00:00 - 00:10", ((TextView) trim.findViewById(R.id.textTimeSelection)).getText().toString());

        setHandles(trim, 2, 5);
        assertEquals("00:02 - 00:05", ((TextView) trim.findViewById(R.id.textTimeSelection)).getText().toString());
        // A file is placed at whatever output path Storage holds before the cut. The later check
        // shows the new cut goes to a new name and leaves this file intact.
        File earlier = new File(Storage.outputVideoPath);
        Files.write(earlier.toPath(), "a cut made earlier in this run".getBytes());
        Thread.sleep(1000); // cuts are named by the second
        // btnMute starts the cut, and the screen finishes with RESULT_OK once the cut is saved.
        tap(trim, R.id.btnMute);
        idleUntil(trim::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        File saved = new File(Storage.outputVideoPath);
        assertEquals(new File(SDCARD, "Video Cutter"), saved.getParentFile());
        // The name is eight digits, an underscore, six digits, then video.mp4, as in
        // 20261217_101010video.mp4.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}video\\.mp4"));
        // Handles 2 to 5 should give 3 seconds, accepted within 0.6 either way.
        assertEquals(3.0, savedLength(trim, saved.getPath()), 0.6);
        assertEquals("a cut made earlier in this run", new String(Files.readAllBytes(earlier.toPath())));

        // Passing RESULT_OK back to albums opens the share screen with the new cut.
        shadowOf(albums).receiveResult(trimIntent, Activity.RESULT_OK, null);
        Intent shareIntent = shadowOf(albums).peekNextStartedActivity();
        ShareActivity share = open(albums, ShareActivity.class);
        assertEquals(saved.getPath(), shadowOf((VideoView) share.findViewById(R.id.videoView)).getVideoPath());
        tap(share, R.id.btnShare);
        // The share button starts a chooser whose inner ACTION_SEND streams the saved file's Uri.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(share, R.id.btnHome);
        assertTrue(share.isFinishing());
        // Handing Home's result back to albums makes albums finish too.
        shadowOf(albums).receiveResult(shareIntent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertTrue(albums.isFinishing());
    }

    @Test
    public void aFailedCutSavesNothing() throws Exception {
        TrimVideoActivity trim = trimScreen(4);
        // A stale file sits at the trim path and the chosen video is replaced with text, so the
        // cut fails. The screen must toast, stay open and write no output.
        File lastTrim = new File(Storage.trimVideoPath);
        Files.write(lastTrim.toPath(), new byte[4096]);
        Files.write(new File(Storage.selectedVideoPath).toPath(), "not a video".getBytes());
        setHandles(trim, 1, 3);
        tap(trim, R.id.btnMute);
        // Waits for the dialog shown while cutting to close, which happens on failure as well.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video not saved..", ShadowToast.getTextOfLatestToast());
        assertFalse(trim.isFinishing());
        assertFalse(new File(Storage.outputVideoPath).exists());
    }

    @Test
    public void noRangeOrNoVideoIsNotCutAndReplaceGoesBack() throws Exception {
        TrimVideoActivity trim = trimScreen(4);
        // Equal handles select no range, so no cut starts and a toast asks for a video.
        setHandles(trim, 3, 3);
        tap(trim, R.id.btnMute);
        assertEquals("Select Video..", ShadowToast.getTextOfLatestToast());

        // the start handle is held at the end one
        SeekBar start = trim.findViewById(R.id.handlerStart);
        start.setProgress(4);
        // A start of 4 is pulled back to the end handle's 3.
        assertEquals(3, start.getProgress());
        tap(trim, R.id.btnMute);
        // The second tap toasts again, two in all, and the screen stays open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(trim.isFinishing());

        tap(trim, R.id.layreplaceVideo);
        assertTrue(trim.isFinishing());
        // Replace closes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trim).getResultCode());

        // after the app was restarted on this screen nothing is chosen
        Storage.selectedVideoPath = null;
        Storage.selectedVideoName = null;
        trim = Robolectric.buildActivity(TrimVideoActivity.class).setup().get();
        tap(trim, R.id.btnMute);
        assertEquals("Select video..", ShadowToast.getTextOfLatestToast());
    }
}

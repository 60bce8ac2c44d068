/*
 * Robolectric tests for My Creation, the screen that lists cuts saved in the Video Cutter folder.
 * The main test reaches it from home, checks that only the playable cut is listed, and plays it
 * full screen. It then deletes the cut and pauses and resumes the same controller, expecting the
 * screen to rescan and show its empty view. The second test denies storage and checks that the
 * screen stops asking once refused for good.
 */
package jsk.studio.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import jsk.studio.videocutter.activity.MyCreationActivity;
import jsk.studio.videocutter.activity.MyCreationFullScreenActivity;
import jsk.studio.videocutter.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest extends AppTestBase {

    @Test
    public void myCreationListsTheSavedCutsPlaysThemAndRefreshesOnReturn() throws Exception {
        File cut = makeVideo("Video Cutter", "20261217_101010video.mp4", 2);
        // The file follows the same name pattern as a real cut but holds 100 zero bytes, so it is
        // no video. The list must still hold just one row.
        File broken = new File(SDCARD, "Video Cutter/20261217_111111video.mp4");
        Files.write(broken.toPath(), new byte[100]);
        SplashActivity home = startApp();
        tap(home, R.id.ll_MyCreation);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The controller is kept so the same screen can be paused and resumed after the file is
        // deleted.
        ActivityController<MyCreationActivity> controller = Robolectric.buildActivity(MyCreationActivity.class, intent).setup();
        MyCreationActivity creations = controller.get();

        RecyclerView list = creations.findViewById(R.id.Image_list);
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals(cut.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.filename)).getText().toString());
        assertEquals(View.GONE, creations.findViewById(R.id.no_Image_list).getVisibility());

        list.getChildAt(0).findViewById(R.id.itemofframe).performClick();
        MyCreationFullScreenActivity player = open(creations, MyCreationFullScreenActivity.class);
        // Tapping a row plays that file's path in the full-screen player, and back closes it.
        assertEquals(cut.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // the user deletes the cut elsewhere and comes back
        cut.delete();
        // Resume must rescan the folder. With no cut left, the empty view shows and the list
        // hides.
        controller.pause().resume();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.no_Image_list).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        tap(creations, R.id.headerimageback);
        assertTrue(creations.isFinishing());
    }

    @Test
    public void myCreationAsksForStorageUntilDeniedForGood() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertStopsAskingOnceDeniedForGood(Robolectric.buildActivity(MyCreationActivity.class).setup().get(), 1);
    }
}

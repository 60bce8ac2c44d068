/*
 * Drives the album screen reached from the home screen's Start button, using real video files made
 * in external storage. The helpers find rows by their visible text and wait with idleUntil, since
 * the albums and grid fill in after opening; row order is not relied on. The tests cover one album
 * per folder with its count and selected outline, the grid of the selected album, search
 * filtering, and the storage permission flow with no videos.
 */
package jsk.studio.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import jsk.studio.videocutter.activity.MainAlbumActivity;
import jsk.studio.videocutter.activity.TrimVideoActivity;
import jsk.studio.videocutter.util.Storage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends AppTestBase {

    private MainAlbumActivity openAlbums() throws Exception {
        return open(tapStart(), MainAlbumActivity.class);
    }

    /**
     * Returns the home screen rather than the new one, because the launched intent is read from
     * it.
     */
    private android.app.Activity tapStart() {
        android.app.Activity home = startApp();
        tap(home, R.id.ll_Start);
        return home;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(MainAlbumActivity albums, int id) {
        return albums.findViewById(id);
    }

    /**
     * Covers only rows the list has laid out, and sorts them so the result doesn't depend on the
     * adapter's order.
     */
    private static String[] rowTexts(RecyclerView list, int id) {
        String[] texts = new String[list.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = text(list.getChildAt(i), id);
        }
        Arrays.sort(texts);
        return texts;
    }

    /**
     * The drawable resource the row's background came from: stroke marks the selected album,
     * stroke_normal the rest.
     */
    private static int backgroundOf(View row) {
        return shadowOf(row.findViewById(R.id.ll_item).getBackground()).getCreatedFromResId();
    }

    private static View albumRow(MainAlbumActivity albums, String name) {
        RecyclerView albumList = list(albums, R.id.album_list);
        for (int i = 0; i < albumList.getChildCount(); i++) {
            if (text(albumList.getChildAt(i), R.id.gcTextViewServiceTitle).equals(name)) {
                return albumList.getChildAt(i);
            }
        }
        throw new AssertionError("no album " + name);
    }

    /**
     * Waits both for the grid to hold the expected count and for the outline to move, since both
     * update after the tap.
     */
    private static void openAlbum(MainAlbumActivity albums, String name, int videos) throws Exception {
        albumRow(albums, name).findViewById(R.id.itemOfAlbum).performClick();
        idleUntil(() -> list(albums, R.id.video_list).getChildCount() == videos
                && backgroundOf(albumRow(albums, name)) == R.drawable.stroke);
    }

    @Test
    public void foldersShowAsAlbumsAndTheirVideosFillTheGrid() throws Exception {
        // Three files in two folders: Movies holds two short ones, Camera one long one.
        File clip = makeVideo("Movies", "clip.mp4", 2);
        makeVideo("Movies", "other.mp4", 1);
        makeVideo("Camera", "long.mp4", 3700);
        MainAlbumActivity albums = openAlbums();

        RecyclerView albumList = list(albums, R.id.album_list);
        RecyclerView grid = list(albums, R.id.video_list);
        assertEquals(2, albumList.getChildCount());
        View first = albumList.getChildAt(0);
        // The first album is selected when the screen opens, and the grid shows its videos.
        assertEquals(R.drawable.stroke, backgroundOf(first));
        assertEquals(R.drawable.stroke_normal, backgroundOf(albumList.getChildAt(1)));
        assertEquals(text(first, R.id.gcTextCounter), grid.getChildCount() + " Video");
        assertEquals(View.GONE, albums.findViewById(R.id.no_video_list).getVisibility());
        View movies = albumRow(albums, "Movies");
        assertEquals("2 Video", text(movies, R.id.gcTextCounter));
        // a video can't be decoded as a picture, so the row shows the folder icon (yellow)
        Bitmap icon = ((BitmapDrawable) ((ImageView) movies.findViewById(R.id.gcImageViewService)).getDrawable()).getBitmap();
        assertEquals(0xFFFBC02D, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

        // The second row's folder isn't fixed, so its video count is chosen by name: 2 for Movies,
        // 1 for Camera.
        String second = text(albumList.getChildAt(1), R.id.gcTextViewServiceTitle);
        openAlbum(albums, second, second.equals("Movies") ? 2 : 1);
        // Selecting another album clears the first one's outline.
        assertEquals(R.drawable.stroke_normal, backgroundOf(albumList.getChildAt(0)));

        openAlbum(albums, "Movies", 2);
        assertEquals(Arrays.asList("clip.mp4", "other.mp4"), Arrays.asList(rowTexts(grid, R.id.filename)));
        View clipRow = grid.getChildAt(text(grid.getChildAt(0), R.id.filename).equals("clip.mp4") ? 0 : 1);
        assertEquals("00:02", text(clipRow, R.id.fileduration));
        // Size in megabytes to two decimals: 52428 bytes is 0.04999 MB, which rounds to 0.05 and
        // shows "0.05 MB".
        assertEquals(Math.round(clip.length() / 1048576.0 * 100) / 100.0 + " MB", text(clipRow, R.id.filesize));

        openAlbum(albums, "Camera", 1);
        assertEquals("long.mp4", text(grid.getChildAt(0), R.id.filename));
        // 3700 seconds is 1 hour, 1 minute and 40 seconds, so the hours part is shown.
        assertEquals("01:01:40", text(grid.getChildAt(0), R.id.fileduration));

        // tapping a video opens the Trim screen for it
        grid.getChildAt(0).findViewById(R.id.itemofvideo).performClick();
        TrimVideoActivity trim = open(albums, TrimVideoActivity.class);
        // The chosen video's full path is kept in Storage for the Trim screen.
        assertEquals(new File(SDCARD, "Camera/long.mp4").getPath(), Storage.selectedVideoPath);
        CharSequence name = ((TextView) trim.findViewById(R.id.videoname)).getText();
        assertEquals("long.mp4", name.toString());
        // The name on the Trim screen carries exactly one underline span.
        assertEquals(1, ((Spanned) name).getSpans(0, name.length(), UnderlineSpan.class).length);
    }

    @Test
    public void searchFiltersTheAlbumsAndClearShowsAllAgain() throws Exception {
        makeVideo("Movies", "clip.mp4", 1);
        makeVideo("Camera", "shot.mp4", 1);
        MainAlbumActivity albums = openAlbums();
        RecyclerView albumList = list(albums, R.id.album_list);
        RecyclerView grid = list(albums, R.id.video_list);
        EditText search = albums.findViewById(R.id.searchedittext);

        // Search mode swaps the title for the text field.
        tap(albums, R.id.searchbtn);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, albums.findViewById(R.id.lblTitle).getVisibility());

        // Lowercase "cam" still finds "Camera", and the grid follows the one album left.
        search.setText("cam");
        idleUntil(() -> albumList.getChildCount() == 1);
        assertEquals("Camera", text(albumList.getChildAt(0), R.id.gcTextViewServiceTitle));
        assertEquals("shot.mp4", text(grid.getChildAt(0), R.id.filename));

        // With no match, both empty texts show at once, asserted without running the main looper.
        search.setText("zzz");
        assertEquals(View.VISIBLE, albums.findViewById(R.id.no_album_list).getVisibility());
        assertEquals(View.VISIBLE, albums.findViewById(R.id.no_video_list).getVisibility());

        // Clear empties the field and brings back both albums.
        tap(albums, R.id.clear);
        idleUntil(() -> albumList.getChildCount() == 2);
        assertEquals(View.GONE, albums.findViewById(R.id.no_album_list).getVisibility());
        assertEquals("", search.getText().toString());

        // Back leaves search mode and shows the title again.
        tap(albums, R.id.headerimageback);
        assertEquals(View.VISIBLE, albums.findViewById(R.id.lblTitle).getVisibility());
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void albumsWaitForTheStoragePermissionAndShowTheEmptyTextsWithNoVideos() throws Exception {
        // Denied before the screen opens, so it must ask instead of loading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainAlbumActivity albums = openAlbums();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(albums).getLastRequestedPermission().requestedPermissions[0]);
        // While it waits for an answer, the empty text stays hidden.
        assertEquals(View.GONE, albums.findViewById(R.id.no_album_list).getVisibility());
        // 22 is the request code this screen uses for storage.
        assertStopsAskingOnceDeniedForGood(albums, 22);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result is delivered by hand, as the phone would after the user grants.
        albums.onRequestPermissionsResult(22, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // No videos exist in this test, so once loading is allowed both empty texts show, and the
        // album one has a message.
        assertEquals(View.VISIBLE, albums.findViewById(R.id.no_album_list).getVisibility());
        assertEquals(View.VISIBLE, albums.findViewById(R.id.no_video_list).getVisibility());
        assertTrue(((TextView) albums.findViewById(R.id.no_album_list)).getText().length() > 0);
    }
}

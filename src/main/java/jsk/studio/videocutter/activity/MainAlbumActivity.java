/*
 * Lets the user pick a video. It groups the device's MediaStore videos by bucket into albums,
 * lists them, and shows the videos of the selected album in a three-column grid. The static albums
 * and videos lists hold that state; loadAlbums and loadVideos replace them, and calls to
 * selectItem after each load keep the album adapter's highlight in step. A toolbar search filters
 * albums by name. Choosing a video starts TrimVideoActivity, its OK result starts ShareActivity,
 * and a saved share finishes this screen with RESULT_OK; a Facebook interstitial is loaded on each
 * resume and shown when a video is chosen.
 */
package jsk.studio.videocutter.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.adapter.AlbumAdapter;
import jsk.studio.videocutter.adapter.GalleryAdapter;
import jsk.studio.videocutter.model.Album;
import jsk.studio.videocutter.model.GalleryItem;
import jsk.studio.videocutter.util.MediaQuery;
import jsk.studio.videocutter.util.Storage;

public class MainAlbumActivity extends AppCompatActivity implements AlbumAdapter.OnVideoClickListener, GalleryAdapter.OnGalleryActionListener {

    RecyclerView albumList, videoList;
    AlbumAdapter albumAdapter;
    GalleryAdapter videoAdapter;
    Toolbar toolbar;
    /**
     * Public and static, so both lists outlive this activity; loadAlbums and loadVideos assign
     * fresh lists rather than clearing the old ones.
     */
    public static ArrayList<Album> albums = new ArrayList<>();
    public static ArrayList<GalleryItem> videos = new ArrayList<>();
    TextView noVideoView;
    TextView noAlbumView;
    TextView titleView;
    EditText searchEdit;

    private InterstitialAd interstitialAd;
    ImageView backButton;
    ImageView clearButton;
    ImageView searchButton;

    int videoCount;
    Bitmap[] thumbnails;
    boolean[] selectedFlags;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_main);

        // Keeps the keyboard hidden on entry; the search box appears only after the search icon is
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.headerimageback);
        titleView = (TextView) toolbar.findViewById(R.id.lblTitle);
        searchEdit = (EditText) toolbar.findViewById(R.id.searchedittext);
        searchButton = (ImageView) toolbar.findViewById(R.id.searchbtn);
        clearButton = (ImageView) toolbar.findViewById(R.id.clear);

        backButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);

        // Back leaves search mode by swapping the toolbar views back to title mode; the typed
        // text, and the filtered album list it produced, stay as they are.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
            }
        });

        // Enters search mode: the title and search icon hide, and the text box, back and clear
        // icons show.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);

            }
        });


        // The cursor is turned on only when the box is tapped, and the clear icon turns it off
        // again.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == searchEdit.getId()) {
                    searchEdit.setCursorVisible(true);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence sequence, int start, int count,
                                          int after) {
            }
            // Non-empty text filters the albums, then loads and selects the first match. Empty
            // text rebuilds the adapter over the full list and shows the video grid again, with
            // whatever was last loaded.
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                if (searchEdit.getText().length() > 0) {

                    if (albums.size() > 0) {
                        final List<Album> filterList = filterAlbums(albums, sequence.toString());
                        // The adapter now holds the filtered list, so selectItem(0) below marks
                        // the first matching album.
                        albumAdapter.setAlbums(filterList);

                        if (filterList != null && filterList.size() > 0) {
                            loadVideos(filterList.get(0));
                            albumAdapter.selectItem(0);
                            albumList.setVisibility(View.VISIBLE);
                            noAlbumView.setVisibility(View.GONE);
                            videoList.setVisibility(View.VISIBLE);
                            noVideoView.setVisibility(View.GONE);

                        } else {
                            noAlbumView.setVisibility(View.VISIBLE);
                            videoList.setVisibility(View.GONE);
                            noVideoView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // No albums were loaded at all, so the list stays hidden whatever the
                        // query is.
                        albumList.setVisibility(View.GONE);
                        noAlbumView.setVisibility(View.VISIBLE);
                    }

                } else {

                    // A fresh adapter over the full albums list replaces the filtered one; the
                    // video grid is not reloaded, so it still shows the last loaded album.
                    albumAdapter = new AlbumAdapter(MainAlbumActivity.this, albums, MainAlbumActivity.this);
                    albumList.setAdapter(albumAdapter);
                    if (albums.size() > 0) {
                        noAlbumView.setVisibility(View.GONE);
                        videoList.setVisibility(View.VISIBLE);
                        noVideoView.setVisibility(View.GONE);
                    }

                }

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires onTextChanged synchronously, which rebuilds albumAdapter
                // over the full list; the selectItem(0) below therefore marks the first row of
                // that new adapter.
                searchEdit.getText().clear();
                searchEdit.setText("");
                searchEdit.setCursorVisible(false);
                if (albums.size() > 0) {
                    loadVideos(albums.get(0));
                    albumAdapter.selectItem(0);
                }
                noAlbumView.setVisibility(View.GONE);
            }
        });

        // The lists are looked up after the toolbar listeners are set, which works because those
        // listeners only run after onCreate returns; checkPermission, which may call loadAlbums,
        // must come after this lookup.
        albumList = (RecyclerView) findViewById(R.id.album_list);
        noAlbumView = (TextView) findViewById(R.id.no_album_list);
        albumList.setHasFixedSize(true);
        LinearLayoutManager albumLayout = new LinearLayoutManager(this);
        albumList.setLayoutManager(albumLayout);

        videoList = (RecyclerView) findViewById(R.id.video_list);
        noVideoView = (TextView) findViewById(R.id.no_video_list);
        videoList.setHasFixedSize(true);
        GridLayoutManager videoLayout = new GridLayoutManager(this, 3);
        videoList.setLayoutManager(videoLayout);

        checkPermission();
    }


    /**
     * Case-insensitive substring match on album names that keeps the original order. Example: the
     * query "Cam" becomes "cam" and matches "Camera" and "WebCam". Each match has its selected
     * flag cleared on the shared Album object, so the flag also changes in the full list.
     */
    private List<Album> filterAlbums(List<Album> allAlbums, String query) {
        query = query.toLowerCase();
        final List<Album> filteredList = new ArrayList<>();
        for (Album album : allAlbums) {
            final String text = album.getName().toLowerCase();
            if (text.contains(query)) {
                filteredList.add(album);
                album.setSelected(false);
            }
        }
        return filteredList;
    }


    /**
     * Request code 22 ties this request to onRequestPermissionsResult. Below Android M storage
     * access is granted at install, so albums are loaded at once.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                loadAlbums();
            else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 22);
            }
        } else {
            loadAlbums();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted. On denial the request is repeated,
        // unless the user chose not to be asked again.
        if (requestCode == 22 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAlbums();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 22);
            }
        }
    }

    /**
     * Builds one Album per MediaStore bucket. The query is sorted by BUCKET_ID, so all rows of a
     * bucket sit together and a change of id marks the next album; each album's cover and count
     * come from separate MediaQuery calls on that bucket.
     */
    private void loadAlbums() {

        List<String> listOfAllImages = new ArrayList<String>();
        Log.e("TT", listOfAllImages.toString());
        albums = new ArrayList<>();
        ContentResolver contentResolver = this.getContentResolver();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID};
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.BUCKET_ID);

        // 0 stands for no previous bucket, so the first row starts an album.
        long currentBucketId = 0;
        int indexBucketName = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        int indexPath = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        int indexBucketId = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
        Log.e("TAGcountttt", cursor.getCount() + "");
        if (cursor.getCount() < 0) {
            albumList.setVisibility(View.GONE);
            noAlbumView.setVisibility(View.VISIBLE);
        } else {
            // rows are sorted by bucket id, so a new id starts a new album
            while (cursor.moveToNext()) {
                long bucketId = cursor.getInt(indexBucketId);
                if (currentBucketId != bucketId) {
                    Album album = new Album();
                    album.bucketId = bucketId;
                    album.name = cursor.getString(indexBucketName);
                    Log.e("TAG", "doInBackground: counter" + album.count);
                    album.coverPath = MediaQuery.getFirstVideoPath(MainAlbumActivity.this, album.bucketId);
                    album.count = MediaQuery.getVideoCount(MainAlbumActivity.this, album.bucketId);
                    String videoPath = cursor.getString(indexPath);
                    // The album path is the folder of the first video met in the bucket. Example:
                    // /storage/emulated/0/DCIM/Camera/a.mp4 gives /storage/emulated/0/DCIM/Camera.
                    String parentDir = videoPath.substring(0, videoPath.lastIndexOf('/'));
                    album.path = parentDir;
                    album.setSelected(false);
                    Log.e("xxxxx", "path: " + album.path);
                    // Buckets whose folder no longer exists on disk are left out of the list, but
                    // their cover path is still added to the logged list.
                    if (new File(album.path).exists()) albums.add(album);
                    listOfAllImages.add(album.coverPath);
                    currentBucketId = bucketId;
                }
            }
            cursor.close();
        }
        if (albums == null || albums.size() <= 0) {
            albumList.setVisibility(View.GONE);
            noAlbumView.setVisibility(View.VISIBLE);
        } else {
            albumList.setVisibility(View.VISIBLE);
            noAlbumView.setVisibility(View.GONE);
            albumAdapter = new AlbumAdapter(this, albums, this);
            albumList.setAdapter(albumAdapter);
            // The grid starts on the first album, which is also highlighted.
            loadVideos(albums.get(0));
            albumAdapter.selectItem(0);
        }
        Log.e("thumblist", String.valueOf(listOfAllImages));
    }


    @Override
    public void onAlbumClick(Album album, int position) {
        // Ignores a null album; otherwise reloads the grid and moves the highlight to the tapped
        // position.
        if (album != null) {
            loadVideos(album);
            albumAdapter.selectItem(position);
        }
    }

    private void loadVideos(Album album) {
        // Replaces the static videos list with the videos of one bucket, matched by BUCKET_ID
        // through a bound selection argument, and gives the grid a new GalleryAdapter over it.
        videos = new ArrayList<GalleryItem>();
        ContentResolver cr = getContentResolver();
        String[] selectionArgs = {"" + album.bucketId};
        Cursor cursor =
                cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.BUCKET_ID + " = ?", selectionArgs, null);
        int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        Log.i("gallary", "doInBackground: " + String.valueOf(cursor.getColumnIndex("_display_name")));
        videoCount = cursor.getCount();
        thumbnails = new Bitmap[videoCount];
        selectedFlags = new boolean[videoCount];

        while (cursor.moveToNext()) {
            int id = cursor.getInt(idColumn);
            // The returned bitmap is not kept; the call comes before getThumbnailPath so that a
            // mini thumbnail is generated for this id first.
            MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
            GalleryItem videoInfo = Storage.toVideoInfo(cursor, MediaQuery.getThumbnailPath(this, id));

            // Items whose size text from Storage.toVideoInfo equals "0.0 MB" are left out of the
            // grid.
            if (!"0.0 MB".equals(videoInfo.size)) {
                videos.add(videoInfo);
            }
        }
        cursor.close();
        // An album whose videos were all skipped shows the no-video text instead of an empty grid.
        if (videos != null && videos.size() > 0) {
            videoList.setVisibility(View.VISIBLE);
            noVideoView.setVisibility(View.GONE);
            videoList.setVerticalScrollBarEnabled(false);
            videoList.setHorizontalScrollBarEnabled(false);
            videoAdapter = new GalleryAdapter(this, videos, this);
            videoList.setAdapter(videoAdapter);
        } else {
            videoList.setVisibility(View.GONE);
            noVideoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoSelected() {
        // Request code 2 marks the trim step in onActivityResult; the interstitial is shown on top
        // only if the one requested in onResume has finished loading.
        Intent intent = new Intent(this, TrimVideoActivity.class);
        startActivityForResult(intent, 2);
        showInterstitialAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chain: trim OK (2) opens ShareActivity (3); share OK with isSave true closes this screen
        // with RESULT_OK. Any other result, or a missing or false isSave, leaves the user here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                Intent intent = new Intent(this, ShareActivity.class);
                startActivityForResult(intent, 3);
            } else if (requestCode == 3) {
                if (data != null && data.getBooleanExtra("isSave", false)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    private void loadInterstitialAd() {
        // Destroys any earlier instance before making a new one with the placement id from
        // resources; the listener callbacks do nothing, so readiness is checked only through
        // isAdLoaded.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.inter_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    private void showInterstitialAd() {
        // Does nothing when no ad exists or loading has not finished.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new interstitial is requested on every resume, replacing (and destroying) the previous
        // instance, so one may be ready for the next selection.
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

    @Override
    public void onBackPressed() {
        // Without setResult the caller receives RESULT_CANCELED.
        super.onBackPressed();
    }
}

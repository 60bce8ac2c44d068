/*
 * Shows the videos saved under the app's own folder on external storage in a two-column grid.
 * loadCreations clears the static Storage.validVideoPaths, has Storage.listVideoFiles fill it from
 * that folder, reverses it and hands it to a CreationAdapter. It runs once storage read permission
 * is held and again on every resume, so a returning user sees a fresh list. Leaving always
 * finishes with RESULT_OK.
 */
package jsk.studio.videocutter.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.adapter.CreationAdapter;
import jsk.studio.videocutter.util.Storage;

public class MyCreationActivity extends AppCompatActivity {

    RecyclerView creationList;
    CreationAdapter creationAdapter;
    Toolbar toolbar;
    TextView emptyView;
    TextView titleView;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.headerimageback);
        titleView = (TextView) toolbar.findViewById(R.id.lblTitle);

        // The toolbar back icon goes through onBackPressed, so it also returns RESULT_OK.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        creationList = (RecyclerView) findViewById(R.id.Image_list);
        emptyView = (TextView) findViewById(R.id.no_Image_list);
        creationList.setHasFixedSize(true);
        GridLayoutManager gridLayout = new GridLayoutManager(this, 2);
        creationList.setLayoutManager(gridLayout);

        checkPermission();
    }

    private void checkPermission() {
        // Request code 1 matches the case in onRequestPermissionsResult; below Android M
        // permission is granted at install and the list loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED)

                loadCreations();

            else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

            }
        } else {
            loadCreations();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result means the request was interrupted. On denial the request is
                // repeated, unless the user chose not to be asked again.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadCreations();
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            default:
                break;
        }
    }

    private void loadCreations() {
        // Cleared first so paths from an earlier scan are not kept alongside the new ones.
        Storage.validVideoPaths.clear();
        Storage.listVideoFiles(new File(Storage.externalRoot + "/" + Storage.appFolderName + "/"));
        // The grid shows the paths in the reverse of the order listVideoFiles produced.
        Collections.reverse(Storage.validVideoPaths);
        Log.e("HH", String.valueOf(Storage.validVideoPaths));
        if (Storage.validVideoPaths != null && Storage.validVideoPaths.size() > 0) {
            creationList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A new adapter is set on each load; when no paths were found, the grid is hidden and
            // the empty text shown instead.
            creationAdapter = new CreationAdapter(this, Storage.validVideoPaths);
            creationList.setAdapter(creationAdapter);
            creationAdapter.notifyDataSetChanged();
        } else {
            creationList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so on a first start with permission already granted the folder
        // is scanned twice.
        loadCreations();
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK, for the toolbar icon and the system back key alike.
        setResult(RESULT_OK);
        finish();
    }
}

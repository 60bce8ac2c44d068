/*
 * Exit confirmation screen: Yes finishes with RESULT_OK so the caller can close as well, and No
 * just finishes. Below the buttons it shows a three-column grid of promoted apps. That list comes
 * from the static cache AppConfig.exitAppList, or else from AdConfigLoader, which calls back
 * onAppListLoaded to refill the cache. When the ad switch in AppConfig is on, it moves the shared
 * SplashActivity.adIndex on and shows that banner in a full-screen dialog; tapping the banner
 * opens its link.
 */
package jsk.studio.videocutter.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.adapter.AppAdapter;
import jsk.studio.videocutter.model.AppItem;
import jsk.studio.videocutter.loader.AdConfigLoader;
import jsk.studio.videocutter.util.AppConfig;

public class ExitActivity extends AppCompatActivity implements AdConfigLoader.AppListLoadListener {

    ImageView bannerView, closeView;
    RecyclerView appList;
    LinearLayout yesButton, noButton;
    /**
     * Built in onCreate before showAppList can run, because a cached list is shown from onCreate
     * itself; this one instance serves every later call.
     */
    GridLayoutManager layoutManager;
    private AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        appList = (RecyclerView) findViewById(R.id.rvApplist);
        appList.setHasFixedSize(true);
        appList.setVisibility(View.GONE);
        layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        noButton = (LinearLayout) findViewById(R.id.no);
        yesButton = (LinearLayout) findViewById(R.id.yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No setResult here, so the caller gets RESULT_CANCELED.
                finish();
            }
        });
        // The list cached in AppConfig.exitAppList is reused, so the network is asked only when
        // that cache is empty and the device is online. Offline with an empty cache, the grid stays
        // hidden.
        if (AppConfig.exitAppList.size() > 0) {
            showAppList(AppConfig.exitAppList);
        } else if (AppConfig.isOnline(ExitActivity.this)) {
            loadAppList();
        }


        // The ad switch must be exactly the string "true". A null adStatus or an empty banner list
        // shows no dialog.
        if (AppConfig.adStatus != null && AppConfig.adStatus.matches("true")) {
            if (AppConfig.imageList != null && AppConfig.imageList.size() > 0) {
                // The empty-URL check is made on the banner at the current index, before the index
                // moves; showAdDialog then checks the banner at the new index again.
                if (!AppConfig.imageList.get(SplashActivity.adIndex).getImageUrl().matches("")) {
                    // move on to the next banner, wrapping around at the end of the list
                    if (SplashActivity.adIndex == AppConfig.imageList.size() - 1) {
                        // Example with three banners: index 2 wraps to 0 and index 0 becomes 1;
                        // with a single banner the index is already the last one and stays 0.
                        SplashActivity.adIndex = 0;
                    } else if (AppConfig.imageList.size() > 1) {
                        SplashActivity.adIndex++;
                    }
                    showAdDialog();
                }
            }
        }


    }

    private void showAdDialog() {

        // Theme_Translucent, the full-screen flag and a window the size of the display let the
        // banner cover the whole screen; the 1.0 factors keep it at 100 percent of the pixel size.
        final Dialog dialog = new Dialog(ExitActivity.this, android.R.style.Theme_Translucent);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = (int) (displaymetrics.heightPixels * 1.0);
        int width = (int) (displaymetrics.widthPixels * 1.0);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_ad);
        dialog.getWindow().setLayout(width, height);

        // Touching outside closes the dialog, just as the close icon does.
        dialog.setCanceledOnTouchOutside(true);

        bannerView = (ImageView) dialog.findViewById(R.id.set_banner);
        Glide.with(getApplicationContext()).load(AppConfig.imageList.get(SplashActivity.adIndex).getImageUrl()).into(bannerView);

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read when the banner is tapped, not when the dialog was opened.
                openStore(AppConfig.imageList.get(SplashActivity.adIndex).getLink());
            }
        });

        closeView = (ImageView) dialog.findViewById(R.id.ic_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Precondition: adStatus is non-null, which onCreate checked before calling.
        if (AppConfig.adStatus.matches("true")) {
            if (!AppConfig.imageList.get(SplashActivity.adIndex).getImageUrl().matches("")) {
                dialog.show();
                Log.i("vvbb", "setLayoutForAd: dialog show");
            }

        }

    }


    /**
     * Opens any URL with ACTION_VIEW; when no installed app can handle it, the
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    public void openStore(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Makes the grid visible and gives it a new adapter over the passed list on every call.
     */
    private void showAppList(ArrayList<AppItem> appItemArrayList) {
        appList.setVisibility(View.VISIBLE);
        adapter = new AppAdapter(ExitActivity.this, appItemArrayList);
        appList.setAdapter(adapter);
        appList.setLayoutManager(layoutManager);
    }

    private void loadAppList() {
        // The loader reports back through onAppListLoaded, since this activity is passed as its
        // listener.
        new AdConfigLoader().loadAppList(this, "/app_link/spalsh1_jsk_studio");
    }

    @Override
    public void onAppListLoaded(ArrayList<AppItem> appItemArrayList) {
        // A null or empty result is dropped, leaving the cache and the hidden grid as they were,
        // so the next visit asks the network again.
        if (appItemArrayList != null && appItemArrayList.size() > 0) {
            AppConfig.exitAppList = appItemArrayList;
            showAppList(appItemArrayList);
        }
    }
}

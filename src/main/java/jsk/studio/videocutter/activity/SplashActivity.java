/*
 * The activity runs the app's home screen. On creation it loads the FFmpeg binary, makes the app's
 * storage folders, starts loading Google and Facebook interstitials, wires up the buttons and the
 * menu, and asks for storage read permission. setupAds fills in the online parts: a native ad, a
 * Volley request that rebuilds the shared AppConfig.imageList of banner ads, and a grid of apps.
 * The grid uses AppConfig.homeAppList when it is cached, or else fetches through AdConfigLoader,
 * which calls back into onAppListLoaded. The static adIndex steps through AppConfig.imageList on
 * each tap of the blinking custom ad view, and showAdDialog shows the banner at that index.
 */
package jsk.studio.videocutter.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.adapter.AppAdapter;
import jsk.studio.videocutter.gcm_notification.RegistrationIntentService;
import jsk.studio.videocutter.loader.AdConfigLoader;
import jsk.studio.videocutter.model.AppItem;
import jsk.studio.videocutter.model.FolderItem;
import jsk.studio.videocutter.util.AppConfig;
import jsk.studio.videocutter.util.Storage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AppListLoadListener so that AdConfigLoader can hand the fetched app list back through
 * onAppListLoaded.
 */
public class SplashActivity extends AppCompatActivity implements AdConfigLoader.AppListLoadListener {

    LinearLayout startButton, myCreationButton, moreButton;
    LinearLayout nativeAdContainer;
    LinearLayout bannerLayout;
    RecyclerView appRecyclerView;
    /**
     * Set by initFFmpeg to the instance returned by FFmpeg.getInstance for the application
     * context.
     */
    FFmpeg ffmpeg;
    /**
     * Replaced by a new adapter each time showAppList runs.
     */
    private AppAdapter appAdapter;
    private GridLayoutManager layoutManager;

    private BroadcastReceiver registrationReceiver, connectivityReceiver;
    /**
     * bannerImage and closeImage are looked up again inside each dialog that showAdDialog builds,
     * so they always point at the latest dialog.
     */
    private ImageView menuButton, bannerImage, closeImage;

    private ImageView customAdView;
    boolean ready = false;
    /**
     * Static, so the position in AppConfig.imageList carries across instances of this activity.
     * The custom ad click handler moves it forward before showAdDialog reads it.
     */
    public static int adIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and setContentView, because Android
        // refuses a feature request once content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Ffmpeg initialisation
        initFFmpeg();
        // Runs whether or not the permission is granted yet. checkPermission at the end of
        // onCreate calls it again when it is, and mkdirs on folders that already exist does
        // nothing.
        createAppFolders();

        // The field has to be assigned before loadGmsInterstitial, which calls loadAd on it.
        gmsInterstitialAd = createGmsInterstitial();
        loadGmsInterstitial();

        createFbInterstitial();


        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);

        startButton = (LinearLayout) findViewById(R.id.ll_Start);
        myCreationButton = (LinearLayout) findViewById(R.id.ll_MyCreation);
        moreButton = (LinearLayout) findViewById(R.id.ll_More);
        appRecyclerView = (RecyclerView) findViewById(R.id.rvApplist);
        menuButton = (ImageView) findViewById(R.id.menu);
        customAdView = (ImageView) findViewById(R.id.customads);

        // A vertical grid of three columns, reused by showAppList each time the app list is shown.
        layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);


        // Builds the receiver that onResume registers, so it must run before onResume passes
        // registrationReceiver to LocalBroadcastManager.
        registerRegistrationReceiver();

        Animation animationFancy = AnimationUtils.loadAnimation(this, R.anim.blinknew);
        customAdView.startAnimation(animationFancy);


        // Called only after every view lookup above, because setupAds and the request it starts
        // use bannerLayout, customAdView and appRecyclerView.
        setupAds();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, MainAlbumActivity.class);
                // onActivityResult acts only on code 123, so whatever this screen returns changes
                // nothing here.
                startActivityForResult(intent, 5);
                // The interstitial is shown only if one has already finished loading; otherwise
                // the tap just opens the next screen.
                loadGmsInterstitialAdIfReady();
            }
        });
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, MyCreationActivity.class);
                startActivity(intent);
                loadGmsInterstitialAdIfReady();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // feedbackUrl is checked for null because openMoreUrl parses it directly.
                if (AppConfig.isOnline(SplashActivity.this) && AppConfig.feedbackUrl != null) {
                    openMoreUrl();
                } else {
                    Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });

        customAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches takes a regular expression over the whole string, so matches("true")
                // holds only for the exact text true, and matches("") only for an empty URL.
                if (AppConfig.adStatus != null) {
                    if (AppConfig.adStatus.matches("true")) {
                        if (AppConfig.imageList != null && AppConfig.imageList.size() > 0) {
                            if (!AppConfig.imageList.get(adIndex).getImageUrl().matches("")) {
                                // The index wraps or advances before the dialog opens. With three
                                // images, adIndex 0 becomes 1 and adIndex 2 wraps to 0; with a
                                // single image it stays 0. So the first tap shows the second
                                // image, not the first.
                                if (adIndex == AppConfig.imageList.size() - 1) {
                                    adIndex = 0;
                                } else if (AppConfig.imageList.size() > 1) {
                                    adIndex++;
                                }
                                showAdDialog();
                            }
                        }
                    }
                }
            }
        });


        // Tells the RecyclerView that changes to its items do not change its own size, which saves
        // layout passes.
        appRecyclerView.setHasFixedSize(true);
        checkPermission();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 123, used by onBackPressed for the exit screen, is handled. When that screen
        // returns OK, this activity passes OK to its own caller and closes; a cancel leaves it
        // open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 123:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * On API 23 and above the folders are made only with permission, and otherwise a request with
     * code 2 goes out and its answer arrives in onRequestPermissionsResult. Below API 23,
     * permissions are granted at install, so the folders are made directly.
     */
    private void checkPermission() {
        //check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                createAppFolders();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            }

        } else {
            createAppFolders();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array means the request was interrupted, and nothing is done.
        // Request code 2 matches the code used everywhere permissions are asked for here. A denial
        // is asked again, unless the user chose not to be asked again.
        if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createAppFolders();

            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            }
        }
    }

    /**
     * Inflates the same menu as onCreateOptionsMenu and handles the same item ids as
     * onOptionsItemSelected, so a change to one handler needs the same change in the other.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main_menu, popup.getMenu());

        // Forces the popup to show item icons
        try {
            // Reflection reads the private field mPopup of the support PopupMenu and calls
            // setForceShowIcon(true) on the helper it holds. If the field or method is not found,
            // the exception is only printed and the popup shows without icons.
            Field field = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                    .getClass().getName());
            Method setForceIcons = classPopupHelper.getMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.share:
                        // When the permission is missing, this only sends the request. A grant for
                        // code 2 runs createAppFolders, not shareImage, so the user has to tap
                        // share again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // only for Marshmallow and newer versions
                            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                shareImage();

                            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);

                            }
                        } else {
                            shareImage();
                        }
                        break;
                    case R.id.more:
                        if (AppConfig.isOnline(SplashActivity.this) && AppConfig.feedbackUrl != null) {
                            openMoreUrl();
                        } else {
                            Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.rate:
                        rateApp();
                        break;
                    case R.id.privacy_policy:
                        // privacyPolicyUrl is only checked here and not passed on; WebActivity is
                        // started with no extras.
                        if (AppConfig.isOnline(SplashActivity.this) && AppConfig.privacyPolicyUrl != null) {
                            Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }

                // Returns true for every item, ids not matched above included, so every click
                // counts as handled.
                return true;
            }
        });

        popup.show();


    }

    /**
     * The load handler callbacks only log. A failure, whether reported through onFailure or thrown
     * as FFmpegNotSupportedException, leaves the activity running with no further effect.
     */
    public void initFFmpeg() {
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.i("TAg", "onStart: ");
                }

                @Override
                public void onFailure() {
                    Log.i("TAg", "onFailure: ");
                }

                @Override
                public void onSuccess() {
                    Log.i("TAg", "onSuccess: ");
                }

                @Override
                public void onFinish() {
                    Log.i("TAg", "onFinish: ");

                }
            });

        } catch (FFmpegNotSupportedException e) {
            Log.i("TAg", "onCreate: Exception" + e.toString());
        }
    }

    /**
     * The app folder is built from getExternalStorageDirectory, while the trim folder uses
     * Storage.externalRoot. mkdir does not create parents, so the trim folder is made only when
     * its parent already exists. Return values are ignored, so a failure (for example without
     * permission) is silent, and the log line prints anyway.
     */
    private void createAppFolders() {
        File mediaStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + Storage.appFolderName);
        mediaStorage.mkdirs();
        File trimFolder = new File(Storage.externalRoot + "/" + Storage.appFolderName + "/" + Storage.trimFolderName);
        if (!trimFolder.exists()) {
            trimFolder.mkdir();
        }
        Log.e("TAG", " Create Directory ");
    }

    private void registerRegistrationReceiver() {
        // The receiver only reads preferences. When the flag sentTokenToServer is true, it copies
        // device_token into AppConfig.deviceIdKey, which becomes null if that key is absent.
        registrationReceiver = new BroadcastReceiver() {

            @SuppressLint("LongLogTag")
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPref.getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    AppConfig.deviceIdKey = sharedPref.getString("device_token", null);
                    Log.d("TAG", "onReceive() called with: DEVICE_ID[ " + AppConfig.deviceIdKey + " ]");
                }
            }
        };
        // Only builds the receiver and starts RegistrationIntentService; the receiver is attached
        // later in onResume.
        startService(new Intent(this, RegistrationIntentService.class));
    }

    /**
     * Called by ConnectivityReceiver when the network comes back: does the online part of the
     * home screen again.
     */
    public void onNetworkAvailable() {
        setupAds();
    }

    /**
     * Runs from onCreate and again from onNetworkAvailable, so each reconnect starts a fresh
     * native ad load and a fresh Volley request. Online, the offline banner layout is hidden;
     * offline, it is shown and nothing is fetched.
     */
    public void setupAds() {
        Log.e("test ", "network");

        if (AppConfig.isOnline(this)) {
            bannerLayout.setVisibility(View.GONE);
            loadNativeAd();
            loadAds(this);
            Log.e("Alex K", "Call CustomInterstitialAdDialog");

        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
        // AppConfig.homeAppList must be non-null here. A list cached by onAppListLoaded is
        // reused, so the network fetch happens only while nothing is cached and the device is
        // online.
        if (AppConfig.homeAppList.size() > 0) {
            showAppList(AppConfig.homeAppList);
        } else if (AppConfig.isOnline(SplashActivity.this)) {
            loadAppList();
        }

    }

    private void loadNativeAd() {
        NativeExpressAdView nativeAdView = (NativeExpressAdView) findViewById(R.id.adViewsplash);
        // addTestDevice makes the emulator receive test ads; real devices get normal requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        nativeAdView.loadAd(adRequest);
        Log.e("Alex", "load native ads");

    }

    public void loadAds(Context ctx) {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(ctx);
            String url = AppConfig.serverUrl + "/ads/" + AppConfig.appCode;
            Log.e("url", " " + url);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse", response.toString());
                                // The response needs a "data" array and a "status" string. If data
                                // is missing, the JSONException is caught below before adStatus or
                                // imageList change.
                                JSONArray jsonArray = response.getJSONArray("data");
                                AppConfig.adStatus = response.getString("status");
                                // The list is cleared before the rebuild. If a later entry lacks a
                                // key, getString throws and the list keeps only the items added
                                // before that entry.
                                AppConfig.imageList.clear();
                                // Each data entry adds its main banner, the only item given a
                                // name. It also adds up to five more, suffixes 1 to 5, each only
                                // when both its link and its banner are non-empty. An entry with
                                // only ads_link1 and banner1 filled adds two items.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FolderItem imageItem = new FolderItem();
                                    imageItem.setLink(jsonArray.getJSONObject(i).getString("ads_link"));
                                    imageItem.setName(jsonArray.getJSONObject(i).getString("ads_name"));
                                    imageItem.setImageUrl("http://cdn.example/images/banner/" + jsonArray.getJSONObject(i).getString("banner"));
                                    AppConfig.imageList.add(imageItem);
                                    // getString throws when a key is absent, not only when it is
                                    // empty. So every entry must carry all five ads_linkN and
                                    // bannerN keys, or parsing stops here.
                                    if (!jsonArray.getJSONObject(i).getString("ads_link1").equals("") && !jsonArray.getJSONObject(i).getString("banner1").equals("")) {
                                        FolderItem imageItem1 = new FolderItem();
                                        imageItem1.setLink(jsonArray.getJSONObject(i).getString("ads_link1"));
                                        imageItem1.setImageUrl("http://cdn.example/images/banner/" + jsonArray.getJSONObject(i).getString("banner1"));
                                        AppConfig.imageList.add(imageItem1);
                                    }
                                    if (!jsonArray.getJSONObject(i).getString("ads_link2").equals("") && !jsonArray.getJSONObject(i).getString("banner2").equals("")) {
                                        FolderItem imageItem2 = new FolderItem();
                                        imageItem2.setLink(jsonArray.getJSONObject(i).getString("ads_link2"));
                                        imageItem2.setImageUrl("http://cdn.example/images/banner/" + jsonArray.getJSONObject(i).getString("banner2"));
                                        AppConfig.imageList.add(imageItem2);
                                    }
                                    if (!jsonArray.getJSONObject(i).getString("ads_link3").equals("") && !jsonArray.getJSONObject(i).getString("banner3").equals("")) {
                                        FolderItem imageItem3 = new FolderItem();
                                        imageItem3.setLink(jsonArray.getJSONObject(i).getString("ads_link3"));
                                        imageItem3.setImageUrl("http://cdn.example/images/banner/" + jsonArray.getJSONObject(i).getString("banner3"));
                                        AppConfig.imageList.add(imageItem3);
                                    }
                                    if (!jsonArray.getJSONObject(i).getString("ads_link4").equals("") && !jsonArray.getJSONObject(i).getString("banner4").equals("")) {
                                        FolderItem imageItem4 = new FolderItem();
                                        imageItem4.setLink(jsonArray.getJSONObject(i).getString("ads_link4"));
                                        imageItem4.setImageUrl("http://cdn.example/images/banner/" + jsonArray.getJSONObject(i).getString("banner4"));
                                        AppConfig.imageList.add(imageItem4);
                                    }
                                    if (!jsonArray.getJSONObject(i).getString("ads_link5").equals("") && !jsonArray.getJSONObject(i).getString("banner5").equals("")) {
                                        FolderItem imageItem5 = new FolderItem();
                                        imageItem5.setLink(jsonArray.getJSONObject(i).getString("ads_link5"));
                                        imageItem5.setImageUrl("http://cdn.example/images/banner/" + jsonArray.getJSONObject(i).getString("banner5"));
                                        AppConfig.imageList.add(imageItem5);
                                    }
                                }
                                // The view is shown only when the status is exactly true. Nothing
                                // here hides it again if a later response says otherwise.
                                if (AppConfig.adStatus != null) {
                                    if (AppConfig.adStatus.equals("true")) {
                                        customAdView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request is only logged, and adStatus and imageList keep
                            // whatever they held before.
                            Log.e("Error", "Error: " + error.getMessage());
                        }
                    });
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a translucent full-screen dialog for the banner at adIndex. The 1.0f factors leave
     * the display size as it is, so a 1080 by 1920 screen gives a 1080 by 1920 dialog.
     */
    private void showAdDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = (int) (displaymetrics.heightPixels * 1.0f);
        int width = (int) (displaymetrics.widthPixels * 1.0f);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_ad);
        dialog.getWindow().setLayout(width, height);
        dialog.setCanceledOnTouchOutside(true);

        bannerImage = (ImageView) dialog.findViewById(R.id.set_banner);
        // Glide loads the image with the application context, so the load is not tied to this
        // dialog's lifetime.
        Glide.with(getApplicationContext())
                .load(AppConfig.imageList.get(adIndex).getImageUrl()).into(bannerImage);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adIndex is read when the banner is tapped, not when the dialog was built.
                openUrl(AppConfig.imageList.get(adIndex).getLink());
            }
        });

        closeImage = (ImageView) dialog.findViewById(R.id.ic_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The caller has already checked adStatus for null, so matches is called on a non-null
        // value here.
        if (AppConfig.adStatus.matches("true")) {
            // The caller checked the URL at the index before moving it forward, so the new index
            // is checked here; an empty URL means the dialog is built but never shown.
            if (!AppConfig.imageList.get(adIndex).getImageUrl().matches("")) {
                dialog.show();
                Log.i("vvbb", "setLayoutForAd: dialog show");
            }
        }
    }

    /**
     * Any link from the ad list is opened with ACTION_VIEW. If no installed app can handle the
     * URI, a toast appears instead of a crash, and the toast text is the same whatever the link
     * is.
     */
    public void openUrl(String path) {
        Uri uri = Uri.parse(path);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ConnectivityReceiver bound to this activity is created on each resume. onPause
        // unregisters that same instance, so each registration has exactly one matching
        // unregistration.
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // register GCM registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Pairing with onResume keeps both receivers registered whenever this runs.
        unregisterReceiver(connectivityReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    }

    private void loadAppList() {
        // The result comes back asynchronously through onAppListLoaded; the path string is passed
        // on as it stands.
        new AdConfigLoader().loadAppList(SplashActivity.this, "/app_link/spalsh1_jsk_studio");
    }

    /**
     * Makes the list visible and swaps in a new adapter each call, reusing the single three-column
     * layoutManager.
     */
    private void showAppList(ArrayList<AppItem> appItemArrayList) {
        appRecyclerView.setVisibility(View.VISIBLE);
        appAdapter = new AppAdapter(this, appItemArrayList);
        appRecyclerView.setAdapter(appAdapter);
        appRecyclerView.setLayoutManager(layoutManager);
    }


    //gms interstitial ad
    private com.google.android.gms.ads.InterstitialAd gmsInterstitialAd;

    /**
     * After an ad is closed, a new one is loaded at once so the next button tap can show it.
     * onAdLoaded and onAdOpened do nothing.
     */
    private com.google.android.gms.ads.InterstitialAd createGmsInterstitial() {
        com.google.android.gms.ads.InterstitialAd gmsInterstitial = new com.google.android.gms.ads.InterstitialAd(SplashActivity.this);
        gmsInterstitial.setAdUnitId(getString(R.string.inter_google));
        gmsInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                loadGmsInterstitial();
            }

            @Override
            public void onAdOpened() {

            }
        });
        return gmsInterstitial;
    }

    private void loadGmsInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        gmsInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only when it is loaded. A tap before that shows nothing, and no ad is
     * queued for later.
     */
    private void loadGmsInterstitialAdIfReady() {
        if (gmsInterstitialAd != null) {
            if (gmsInterstitialAd.isLoaded()) {
                gmsInterstitialAd.show();
            }
        }
    }

//facebook interstitial

    private InterstitialAd fbInterstitialAd;

    /**
     * The ad is created and loaded at startup and reloaded after each dismissal. Load errors reach
     * onError, which ignores them.
     */
    private void createFbInterstitial() {
        fbInterstitialAd = new InterstitialAd(this, getResources().getString(R.string.inter_fb));
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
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
                fbInterstitialAd.loadAd();
            }
        });

        fbInterstitialAd.loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    /**
     * Same handling as the popup menu in showPopup, including a share that, without permission,
     * only requests it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // only for Marshmallow and newer versions
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        shareImage();

                    } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);

                    }
                } else {
                    shareImage();
                }
                break;
            case R.id.more:
                if (AppConfig.isOnline(SplashActivity.this) && AppConfig.feedbackUrl != null) {
                    openMoreUrl();
                } else {
                    Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rate:
                rateApp();
                break;
            case R.id.privacy_policy:
                if (AppConfig.isOnline(SplashActivity.this) && AppConfig.privacyPolicyUrl != null) {
                    startActivity(new Intent(SplashActivity.this, WebActivity.class));
                } else {
                    Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        return true;
    }


    /**
     * Opens the market: URI with this app's package name. With no app registered for that scheme,
     * the toast is shown instead.
     */
    public void rateApp() {

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }

    private void shareImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        File file = new File(getExternalCacheDir() + "/image.png");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(i, "Share Image using"));
    }

    private void openMoreUrl() {
        // Callers have already checked that feedbackUrl is non-null and the device is online.
        Uri uri = Uri.parse(AppConfig.feedbackUrl);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook interstitial before super.onDestroy tears down the activity.
        fbInterstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this activity directly. It opens the exit
        // screen, and only that screen's OK result under code 123 finishes this one.
        startActivityForResult(new Intent(this, ExitActivity.class), 123);
    }

    @Override
    public void onAppListLoaded(ArrayList<AppItem> appItemArrayList) {
        // Null or empty lists are ignored, so any cached list and the grid's current state stay as
        // they are. A non-empty list replaces AppConfig.homeAppList, which setupAds then reuses
        // without fetching again.
        if (appItemArrayList != null) {
            if (appItemArrayList.size() > 0) {
                AppConfig.homeAppList = appItemArrayList;
                showAppList(appItemArrayList);
            }
        }
    }
}

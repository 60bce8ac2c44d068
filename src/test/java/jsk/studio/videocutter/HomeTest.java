/*
 * Robolectric tests that start the app on its home screen (SplashActivity) and check what a user
 * sees and where each tap leads: the three button labels, the Trim folder, push-token
 * registration, the storage prompt, the server-fed app grid and ad icon, the exit screen, the
 * menu's share, rate and privacy entries, and the toasts shown when a link has no handler. Tests
 * that need the server data serve it before startApp. setOnline changes the connectivity the whole
 * application reports. waitForApps blocks until the grid holds the two served apps, so later taps
 * on its children find views.
 */
package jsk.studio.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;

import jsk.studio.videocutter.activity.ExitActivity;
import jsk.studio.videocutter.activity.SplashActivity;
import jsk.studio.videocutter.activity.WebActivity;
import jsk.studio.videocutter.gcm_notification.RegistrationIntentService;
import jsk.studio.videocutter.util.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * Returns the text of the first child of the view group with this id, which is how each home
     * button label is checked; if anything but a TextView comes first in that layout, the cast
     * throws.
     */
    private static String word(Activity activity, int id) {
        return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(0)).getText().toString();
    }

    /**
     * Online installs a connected Wi-Fi NetworkInfo as the active network, and offline sets none,
     * which is how ConnectivityManager reports no connection. The manager belongs to the
     * application, so every screen sees the change.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static RecyclerView waitForApps(Activity screen) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.rvApplist);
        // Both checks are needed. The offline test shows the adapter stays null until data loads,
        // and the count of two matches the Photo Frame and Music Player entries, so a grid still
        // laying out its items is not returned early.
        idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        return grid;
    }

    private static String appName(RecyclerView grid, int index) {
        // The index counts laid-out children. Here that matches list positions, because
        // waitForApps waited until both items were laid out.
        return ((TextView) grid.getChildAt(index).findViewById(R.id.txtname)).getText().toString();
    }

    @Test
    public void homeStartsWithItsButtonsFoldersAndPushToken() throws Exception {
        SplashActivity home = startApp();

        assertEquals("Start", word(home, R.id.ll_Start));
        assertEquals("My Creation", word(home, R.id.ll_MyCreation));
        assertEquals("More", word(home, R.id.ll_More));
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu).getVisibility());
        // Starting home is expected to create the Trim folder inside the Video Cutter folder on
        // the test's SD card.
        assertTrue(new File(SDCARD, "Video Cutter/Trim").isDirectory());

        // Robolectric records started services instead of running them. The test therefore takes
        // the queued registration intent, runs the service itself with handleIntent, and waits
        // until AppConfig.deviceIdKey is set and is no longer the string DEVICE_ID.
        Intent registration = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        idleUntil(() -> AppConfig.deviceIdKey != null && !"DEVICE_ID".equals(AppConfig.deviceIdKey));
    }

    @Test
    public void homeAsksForStorageUntilDeniedForGood() {
        // The permission is denied before the app starts, so home's storage request fails from the
        // first launch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertStopsAskingOnceDeniedForGood(startApp(), 2);
    }

    @Test
    public void onlineHomeShowsTheAppsAndOpensTheServersLinks() throws Exception {
        serveAdsAndApps();
        serve("privacy.html", "<html>Privacy</html>");
        SplashActivity home = startApp();

        // With a network, banner_layout stays hidden; the offline test shows it visible when there
        // is none.
        assertEquals(View.GONE, home.findViewById(R.id.banner_layout).getVisibility());
        RecyclerView grid = waitForApps(home);
        assertEquals("Photo Frame", appName(grid, 0));
        assertEquals("Music Player", appName(grid, 1));
        // The feedback link comes from the served data, and More opens exactly that link.
        assertEquals("market://search?q=jsk", AppConfig.feedbackUrl);

        tap(home, R.id.ll_More);
        assertEquals(Uri.parse("market://search?q=jsk"), shadowOf(home).getNextStartedActivity().getData());

        // The second card opens the store page of its app's package, c.d, so card order must
        // follow the served list.
        grid.getChildAt(1).findViewById(R.id.cvApp).performClick();
        assertEquals(Uri.parse("market://details?id=c.d"), shadowOf(home).getNextStartedActivity().getData());

        chooseFromMenu(home, "Privacy policy");
        WebActivity web = open(home, WebActivity.class);
        WebView page = web.findViewById(R.id.wvPrivacyPolicy);
        // The privacy page loads from the server URL plus /privacy.html, the file served at the
        // start of this test.
        assertEquals(AppConfig.serverUrl + "/privacy.html", shadowOf(page).getLastLoadedUrl());
        // what the page's engine reports: a link in the page, a mail link, a failed load
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A web link returns false, leaving the WebView to load it. A mailto link returns true and
        // is handed on through an activity intent with the same Uri.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://example.org/terms"));
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:help@example.org"));
        assertEquals(Uri.parse("mailto:help@example.org"), shadowOf(web).getNextStartedActivity().getData());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, and the client shows the error description as a
        // toast.
        client.onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.org/terms");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        tap(web, R.id.backWeb);
        assertTrue(web.isFinishing());
    }

    @Test
    public void customAdIconOpensTheBannerDialog() throws Exception {
        serveAdsAndApps();
        SplashActivity home = startApp();
        // The ad icon turns visible only once the served ad data arrives, so the test waits before
        // tapping it.
        idleUntil(() -> home.findViewById(R.id.customads).getVisibility() == View.VISIBLE);

        tap(home, R.id.customads);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // set_banner opens the ad's link, then ic_close dismisses the dialog.
        dialog.findViewById(R.id.set_banner).performClick();
        assertEquals(Uri.parse("https://example.org/ad"), shadowOf(home).getNextStartedActivity().getData());
        dialog.findViewById(R.id.ic_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOpensExitWhereYesClosesTheAppAndNoStays() throws Exception {
        serveAdsAndApps();
        SplashActivity home = startApp();
        waitForApps(home);

        home.onBackPressed();
        // Peeking leaves the intent queued so open can still start the exit screen from it. It
        // also keeps a copy, which receiveResult needs to match the request.
        Intent exitIntent = shadowOf(home).peekNextStartedActivity();
        ExitActivity exit = open(home, ExitActivity.class);
        // The exit screen lists the same served apps and shows a dialog of its own.
        assertEquals("Photo Frame", appName(waitForApps(exit), 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(exit, R.id.no);
        assertTrue(exit.isFinishing());
        // Whatever result No leaves is passed back, and home must stay open. RESULT_OK from Yes
        // finishes home, as the second round shows.
        shadowOf(home).receiveResult(exitIntent, shadowOf(exit).getResultCode(), null);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exitIntent = shadowOf(home).peekNextStartedActivity();
        exit = open(home, ExitActivity.class);
        tap(exit, R.id.yes);
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        shadowOf(home).receiveResult(exitIntent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineHomeShowsTheBannerAndLoadsTheAppsWhenTheNetworkComesBack() throws Exception {
        serveAdsAndApps();
        setOnline(false);
        // The network is off before start, so home comes up offline: the banner shows, there is no
        // adapter, and both More and Privacy policy are refused.
        SplashActivity home = startApp();

        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_layout).getVisibility());
        assertNull(((RecyclerView) home.findViewById(R.id.rvApplist)).getAdapter());
        tap(home, R.id.ll_More);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        chooseFromMenu(home, "Privacy policy");
        // Offline, Privacy policy starts no screen at all.
        assertNull(shadowOf(home).getNextStartedActivity());

        setOnline(true);
        // Sending the connectivity broadcast after going online makes home load the apps and hide
        // the banner.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Photo Frame", appName(waitForApps(home), 0));
        assertEquals(View.GONE, home.findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void menuSharesTheBannerAndRatesInTheStore() throws Exception {
        SplashActivity home = startApp();

        chooseFromMenu(home, "Share");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Share wraps an ACTION_SEND in a chooser. Its text ends with this app's store id, and its
        // stream points to a non-empty image.png written to the external cache.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=jsk.studio.videocutter"));
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(home.getExternalCacheDir(), "image.png"), image);
        assertTrue(image.length() > 0);

        chooseFromMenu(home, "Rate");
        // Rate opens the store page of this app's own package.
        assertEquals(Uri.parse("market://details?id=jsk.studio.videocutter"),
                shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void linksThatNothingOpensGiveAToast() throws Exception {
        serveAdsAndApps();
        SplashActivity home = startApp();
        RecyclerView grid = waitForApps(home);
        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent. Every market and tel link below therefore fails, and the app is
        // expected to catch that and toast.
        shadowOf(home.getApplication()).checkActivities(true);

        grid.getChildAt(0).findViewById(R.id.cvApp).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        // The reset ensures the Rate check cannot pass on the toast left by the card.
        ShadowToast.reset();
        chooseFromMenu(home, "Rate");
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        chooseFromMenu(home, "Privacy policy");
        WebView page = open(home, WebActivity.class).findViewById(R.id.wvPrivacyPolicy);
        // A tel link still counts as handled by the client even though no app opens it, and a
        // toast reports it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:5550100"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }
}

package jsk.studio.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jsk.studio.videocutter.activity.SplashActivity;
import jsk.studio.videocutter.util.AppConfig;
import jsk.studio.videocutter.util.Storage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import standin.AdServer;
import standin.MediaStoreProvider;

/**
 * Puts the app on a fresh phone for each test: an empty external storage (the same folder each
 * time, since Storage builds its paths once), the media store's stand-in over it, storage
 * permission granted, and the server's stand-in serving files that the test writes.
 */
public abstract class AppTestBase {
    protected static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File serverFiles;
    private HttpServer server;

    @Before
    public void setUpPhone() throws Exception {
        deleteTree(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AppConfig.homeAppList = new ArrayList<>();
        AppConfig.exitAppList = new ArrayList<>();
        AppConfig.imageList.clear();
        AppConfig.adStatus = null;
        AppConfig.privacyPolicyUrl = null;
        AppConfig.feedbackUrl = null;
        AppConfig.deviceIdKey = "DEVICE_ID";
        SplashActivity.adIndex = 0;
        Storage.selectedVideoPath = null;
        Storage.selectedVideoName = null;
        // A new phone: the broadcast manager's singleton must not keep the last test's app.
        Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcastManager.setAccessible(true);
        broadcastManager.set(null, null);

        serverFiles = temp.newFolder("server");
        server = AdServer.start(serverFiles, 0);
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected void serve(String path, String body) throws Exception {
        File file = new File(serverFiles, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    /** The maker's two answers: one banner ad with status "true", and a list of two apps. */
    protected void serveAdsAndApps() throws Exception {
        serve("ads/77.json", "{\"status\":\"true\",\"data\":[{\"ads_link\":\"https://example.org/ad\","
                + "\"ads_name\":\"Ad\",\"banner\":\"a.png\",\"ads_link1\":\"\",\"banner1\":\"\","
                + "\"ads_link2\":\"\",\"banner2\":\"\",\"ads_link3\":\"\",\"banner3\":\"\","
                + "\"ads_link4\":\"\",\"banner4\":\"\",\"ads_link5\":\"\",\"banner5\":\"\"}]}");
        serve("app_link/spalsh1_jsk_studio.json", "{\"privacy_policy\":\"" + AppConfig.serverUrl
                + "/privacy.html\",\"feedback\":\"market://search?q=jsk\",\"data\":["
                + "{\"app_name\":\"Photo Frame\",\"app_link\":\"market://details?id=a.b\",\"app_logo\":\"\"},"
                + "{\"app_name\":\"Music Player\",\"app_link\":\"market://details?id=c.d\",\"app_logo\":\"\"}]}");
    }

    /** A video of the given length in seconds, two key frames a second, made with ffmpeg. */
    protected static File makeVideo(String folder, String name, int seconds) throws Exception {
        File file = new File(SDCARD, folder + "/" + name);
        file.getParentFile().mkdirs();
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=2", "-t", "" + seconds, "-c:v", "mpeg4", "-g", "1",
                file.getPath()).inheritIO().start();
        assertEquals(0, process.waitFor());
        return file;
    }

    /** Runs the main thread's work until the condition holds, as the phone would while it waits. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Opens the screen that from started, as the phone would. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static SplashActivity startApp() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * The screen has asked for storage: an interrupted answer is let be, a denial is asked again,
     * and a denial for good ("don't ask again", so the phone denies at once) is not.
     */
    protected static void assertStopsAskingOnceDeniedForGood(Activity screen, int requestCode) {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(storage[0], asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());

        ShadowPackageManager packageManager = shadowOf(screen.getPackageManager());
        packageManager.setShouldShowRequestPermissionRationale(storage[0], true);
        screen.onRequestPermissionsResult(requestCode, storage, denied);
        ShadowActivity.PermissionsRequest again = shadowOf(screen).getLastRequestedPermission();
        assertNotSame(asked, again);
        packageManager.setShouldShowRequestPermissionRationale(storage[0], false);
        screen.onRequestPermissionsResult(requestCode, storage, denied);
        assertSame(again, shadowOf(screen).getLastRequestedPermission());
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home screen's menu icon, then the item with this title in the popup it opens. */
    protected static void chooseFromMenu(Activity home, String title) {
        tap(home, R.id.menu);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(list, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}

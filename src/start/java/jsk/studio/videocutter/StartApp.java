/*
 * Prepares the phone's environment in the order the app needs it: storage folder, media provider,
 * permissions, and a local HTTP server whose URL goes into AppConfig before any screen runs. It
 * then builds the splash screen through its full lifecycle, runs the registration service that
 * screen started, and pumps the main looper for a while so network replies reach the screen.
 * Finally it prints the visible, named views as an indented tree and renders the window to a PNG.
 */
package jsk.studio.videocutter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import jsk.studio.videocutter.activity.SplashActivity;
import jsk.studio.videocutter.gcm_notification.RegistrationIntentService;
import jsk.studio.videocutter.util.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import standin.AdServer;
import standin.MediaStoreProvider;

/**
 * Starts the app as a phone would, under Robolectric: external storage is the folder -Dsdcard
 * (default target/sdcard), the media store's stand-in lists its videos, and the server's stand-in
 * serves the folder -Dserver (default target/server). Prints what the home screen holds and
 * draws it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File sdcard = new File(System.getProperty("sdcard", "target/sdcard")).getAbsoluteFile();
        File serverFiles = new File(System.getProperty("server", "target/server")).getAbsoluteFile();
        sdcard.mkdirs();
        serverFiles.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // Registers the provider under the authority "media", which MediaStore URIs use, so the
        // app's video queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 lets the system pick a free port; the URL is read back from the bound address.
        HttpServer server = AdServer.start(serverFiles, 0);
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records started services without running them, so the one the splash screen
        // started is run here by hand.
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        // About three seconds in all: Volley answers on its own threads and posts to the main
        // looper, so each round drains whatever has arrived.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        server.stop(0);

        System.out.println("Home screen (SplashActivity), server " + AppConfig.serverUrl + ", sdcard " + sdcard);
        print(home.getWindow().getDecorView(), "");
        System.out.println("push token in AppConfig.deviceIdKey: " + AppConfig.deviceIdKey);
        View screen = home.getWindow().getDecorView();
        // The decor view already has its laid-out size from setup(), which gives the bitmap its
        // dimensions.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: target/home.png");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids from the app's own package (top byte 0x7f, as in 0x7f0a0012) are named;
        // framework ids are left out.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Indent grows only beneath printed views, so unnamed wrappers add no depth.
                print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() && text.isEmpty() ? "" : "  "));
            }
        }
    }
}

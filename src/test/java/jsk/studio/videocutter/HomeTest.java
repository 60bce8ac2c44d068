package jsk.studio.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import jsk.studio.videocutter.activity.SplashActivity;
import jsk.studio.videocutter.gcm_notification.RegistrationIntentService;
import jsk.studio.videocutter.util.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Test
    public void homeStartsWithItsButtonsFoldersAndPushToken() throws Exception {
        SplashActivity home = startApp();

        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_Start).getVisibility());
        assertEquals("Start", ((TextView) ((android.view.ViewGroup) home.findViewById(R.id.ll_Start)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_MyCreation).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_More).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu).getVisibility());
        assertTrue(new File(SDCARD, "Video Cutter/Trim").isDirectory());

        Intent registration = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        idleUntil(() -> !"DEVICE_ID".equals(AppConfig.deviceIdKey) && AppConfig.deviceIdKey != null);
    }
}

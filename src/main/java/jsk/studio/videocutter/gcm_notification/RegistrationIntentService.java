package jsk.studio.videocutter.gcm_notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

/**
 * Gets this install's push token, stores it as "device_token" with "sentTokenToServer", and tells
 * the home screen through the local broadcast "registrationComplete".
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
        sharedPref.edit()
                .putString("device_token", token)
                .putBoolean("sentTokenToServer", token != null)
                .apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}

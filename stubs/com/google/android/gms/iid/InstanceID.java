// Stand-in for Google Cloud Messaging's InstanceID (play-services-gcm), which no registry here
// serves: the token it hands out is an id made once per install and kept in the app's files.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {
    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope) {
        String token = store.getString(authorizedEntity + "|" + scope, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString(authorizedEntity + "|" + scope, token).commit();
        }
        return token;
    }
}

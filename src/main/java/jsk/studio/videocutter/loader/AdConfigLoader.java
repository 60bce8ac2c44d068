/*
 * Builds a GET request for one JSON object and queues it with Volley, which runs it off the main
 * thread and calls back on it. On success it first copies the two links into AppConfig's static
 * fields, then turns each entry of "data" into an AppItem, in order, and hands the list to the
 * caller. Any missing key ends the parse and sends null instead, as a network error does, so the
 * caller must handle null.
 */
package jsk.studio.videocutter.loader;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import jsk.studio.videocutter.model.AppItem;
import jsk.studio.videocutter.util.AppConfig;

/**
 * Fetches the maker's app list from AppConfig.serverUrl + path. The same answer carries the
 * privacy policy and feedback links, which are stored in AppConfig. The list reaches the screen
 * on the main thread; on an error the screen gets null.
 */
public class AdConfigLoader {

    public interface AppListLoadListener {
        void onAppListLoaded(ArrayList<AppItem> appItemArrayList);
    }

    /**
     * The caller is both the Context the request queue needs and the receiver of the result, so
     * one object fills both roles.
     */
    public <T extends Context & AppListLoadListener> void loadAppList(final T screen, String path) {
        String url = AppConfig.serverUrl + path;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // These two are stored before "data" is read, so a reply with good
                            // links but a bad list still updates them while the caller gets null.
                            AppConfig.privacyPolicyUrl = response.getString("privacy_policy");
                            AppConfig.feedbackUrl = response.getString("feedback");
                            JSONArray data = response.getJSONArray("data");
                            ArrayList<AppItem> apps = new ArrayList<AppItem>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject app = data.getJSONObject(i);
                                apps.add(new AppItem(app.getString("app_name"),
                                        app.getString("app_link"), app.getString("app_logo")));
                            }
                            screen.onAppListLoaded(apps);
                        } catch (JSONException e) {
                            Log.e("AdConfigLoader", "Bad app list: " + e.getMessage());
                            screen.onAppListLoaded(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("AdConfigLoader", "Error: " + error.getMessage());
                        screen.onAppListLoaded(null);
                    }
                });
        // Each call builds its own request queue from the caller.
        Volley.newRequestQueue(screen).add(request);
    }
}

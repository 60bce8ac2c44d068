/*
 * Holds process-wide settings and lists as static fields shared across screens, plus a
 * connectivity check. Fields with no initializer, such as privacyPolicyUrl and feedbackUrl, stay
 * null until some code assigns them.
 */
package jsk.studio.videocutter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import jsk.studio.videocutter.model.AppItem;
import jsk.studio.videocutter.model.FolderItem;

public class AppConfig {
    public static ArrayList<AppItem> exitAppList = new ArrayList<AppItem>();
    public static ArrayList<AppItem> homeAppList = new ArrayList<AppItem>();
    public static String deviceIdKey = "DEVICE_ID";
    public static String appCode = "77";
    public static String serverUrl = "http://api.example/service";
    public static String privacyPolicyUrl;
    public static String feedbackUrl;
    public static String adStatus;
    public static int selectedIndex = 0;
    public static int pageIndex = 0;
    public static ArrayList<FolderItem> imageList = new ArrayList<FolderItem>();
    /**
     * True only when an active network exists and is fully connected; Storage.isNetworkConnected
     * also accepts a network that is still connecting.
     */
    public static Boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }
}

/*
 * Keeps the app's shared state as static fields: folder and file names, paths built from them
 * under external storage, the current selection, and lists filled while scanning videos. Screens
 * read and write these fields directly, so a value set on one screen, such as selectedVideoPath or
 * outputVideoPath, is seen by the next. The static helpers check connectivity, copy a file, turn a
 * media-store cursor row into a GalleryItem and collect video files from a folder.
 */
package jsk.studio.videocutter.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jsk.studio.videocutter.model.GalleryItem;

public class Storage {
    public static String deviceIdKey = "DEVICE_ID";
    /**
     * Read once at class load. Every path field below is built from it at that time, so none of
     * them follows a later change to this field.
     */
    public static String externalRoot = Environment.getExternalStorageDirectory().getPath();
    public static String appFolderName = "Video Cutter";
    public static String creationsFolderName = "My Creation";
    public static String shareFolderName = ".Share Video Cutter";

    public static String trimFolderName = "Trim";
    public static String tempFolderName = "Temp";
    public static String trimFileName = "trim_video.mp4";
    public static String trimAltFileName = "trim_video1.mp4";
    public static String videoFileName = "video.mp4";
    public static String tempFileName = "temp_video.mp4";
    public static String imageFileName = "image.png";
    /**
     * Computed once at class load as 8 date digits, an underscore and 6 time digits. tempVideoPath
     * therefore keeps the same value for the life of the process; TrimVideoActivity gives
     * outputVideoPath a new stamp of this form for each cut.
     */
    public static String timeStamp
            = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    /**
     * trimPath and trimVideoPath hold the same value, root/Video Cutter/Trim/trim_video.mp4; the
     * trim screen's ffmpeg output goes to trimVideoPath.
     */
    public static String trimPath = externalRoot + "/" + appFolderName + "/" + trimFolderName +"/"+ trimFileName;
    public static String trimVideoPath = externalRoot + "/" + appFolderName + "/" + trimFolderName +"/"+ trimFileName;
    public static String trimAltPath = externalRoot + "/" + appFolderName + "/" + trimFolderName +"/"+ trimAltFileName;
    /**
     * Puts the class-load timeStamp directly before the file name, giving stamp followed by
     * temp_video.mp4 inside the Temp folder.
     */
    public static String tempVideoPath = externalRoot + "/" + appFolderName+"/"+tempFolderName+"/"+ timeStamp + tempFileName;
    public static String tempImagePath = externalRoot + "/" + appFolderName+"/"+tempFolderName+"/"+ imageFileName;
    /**
     * This default is built at class load; the trim screen replaces it with a new stamp before
     * each cut and copies the result here.
     */
    public static String outputVideoPath = externalRoot + "/" + appFolderName+"/"+ timeStamp + videoFileName;
    public static String appName = "Video Cutter";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    public static String videoName="";
    public static String imageName="";
    public static ArrayList<String> videoFolders = new ArrayList<String>();
    public static ArrayList<String> videoNames = new ArrayList<String>();
    public static ArrayList<String> videoDurations = new ArrayList<String>();
    public static ArrayList<String> videoSizes = new ArrayList<String>();
    public static ArrayList<String> videoThumbs = new ArrayList<String>();
    public static ArrayList<String> videoIds = new ArrayList<String>();
    public static ArrayList<String> bucketNames = new ArrayList<String>();
    public static ArrayList<String> bucketIds = new ArrayList<String>();
    public static ArrayList<String> videoDates = new ArrayList<String>();
    public static String selectedTitle = "";
    public static String selectedId = "";
    public static String selectedDuration = "";
    public static String selectedSize = "";
    public static Bitmap thumbnailBitmap = null;
    public static Bitmap imageBitmap=null;
    public static String selectedVideoPath=null;
    public static String selectedFolderPath=null;

    public static String selectedVideoName=null;
    public static String imagesFolderName = "Images";
    public static String shareImageName = "Image.png";
    public static ArrayList<String> videoPaths = new ArrayList<String>();
    public static ArrayList<String> validVideoPaths = new ArrayList<String>();
    public static Bitmap previewBitmap = null;
    public static int selectedPosition = 0;
    public static int sortMode = 0;
    public static int loadedCount = 0;
    public static int defaultStep = 1;

    /**
     * Counts a network that is still connecting as available; ConnectivityReceiver uses this to
     * decide whether to notify the splash screen.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Overwrites dst if it exists, and a missing src throws before dst is opened. Bytes move in
     * 1024-byte chunks until read returns -1, and the finally block closes both streams even when
     * a write fails.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
        } finally {
            inStream.close();
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    /**
     * Reads the cursor's current row, which must include the id, bucket, title, data, duration and
     * size columns. Duration and size stay as the store's strings, and selected starts false.
     */
    public static GalleryItem toVideoInfo(Cursor c, String thumbPath) {
        GalleryItem info = new GalleryItem();
        info.id = c.getLong(c.getColumnIndex(MediaStore.Video.Media._ID));
        info.bucketId = c.getString(c.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        info.bucketName = c.getString(c.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        info.title = c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE));
        info.path = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
        info.thumbPath = thumbPath;
        info.duration = c.getString(c.getColumnIndex(MediaStore.Video.Media.DURATION));
        info.size = c.getString(c.getColumnIndex(MediaStore.Video.Media.SIZE));
        info.selected = false;
        return  info;
    }

    /**
     * Looks only at the direct children of parentDir, not at subfolders. Matches are appended to
     * the shared validVideoPaths, which this method does not clear, so scanning the same folder
     * again adds its paths again. The method always returns null, so callers read that list
     * instead.
     */
    public static ArrayList<String> listVideoFiles(File parentDir) {
        File[] files = parentDir.listFiles();
        // listFiles gives null when parentDir is not a directory or cannot be read, and that case
        // is only logged.
        if (files != null) {
            for (File file : files) {
                String path = file.toString();
                Log.d("Robin x" + file.length(), "" + file.length());
                // Files of 1024 bytes or less are skipped and only logged, not deleted. Other
                // files count when the extension text appears anywhere in the path, in lower case
                // only: clip.mp4 matches but CLIP.MP4 does not.
                if (file.length() <= 1024) {
                    Log.e("Invalid Video", "Delete Video");
                } else if (path.contains(".mp4")
                        || path.contains(".3gp")
                        || path.contains(".mkv")
                        || path.contains(".mpg")
                        || path.contains(".mpeg")) {
                    validVideoPaths.add(path);
                }
                System.out.println(path);
                Log.e("Robin x", path);
            }

        } else {
            System.out.println("Empty Folder");

            Log.e("Robin x", "Empty Folder");
        }
        return null;
    }

}

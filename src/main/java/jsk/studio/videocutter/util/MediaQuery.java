/*
 * Queries the platform media store for videos on external storage by bucket (folder) id or by
 * video id, and returns a file path or a count. The path methods read at most the first matching
 * row and close their cursors; an empty result gives an empty string, and an empty count gives
 * zero.
 */
package jsk.studio.videocutter.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

public class MediaQuery {

    //get video thumb from bucket_id
    public static String getFirstVideoPath(Context context,long bucketId){
        // Takes the first video the store returns for the bucket, with no sort order given. Its
        // stored thumbnail path is preferred, otherwise the video's own file path is used, so the
        // result may name a video rather than an image.
        String thumbPath = "";
        String id = String.valueOf(bucketId);
        Log.e("id",""+id);
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_id = ?", new String[]{id}, null);
        Log.e("id","c count2 "+c.getCount());
        if (c.moveToNext()) {

            String videoId = c.getString(c.getColumnIndex(MediaStore.Video.Media._ID));
            Cursor thumbCursor = context.getContentResolver().query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", new String[] { videoId }, null);

            if(thumbCursor!=null && thumbCursor.moveToNext()) {
                thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));

            }
            else {
                thumbPath = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
            }
            thumbCursor.close();
        }
        else
        {
            Log.e("id","from else");
        }

        c.close();



        return thumbPath;
    }

    //count videos in bucket_id
    public static int getVideoCount(Context context,long bucketId){
        String id = String.valueOf(bucketId);
        Log.e("id",""+id);
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_id = ?", new String[]{id}, null);
        Log.e("id","c count2 "+c.getCount());
        // Every row matching the bucket id counts, so the result is the number of videos the store
        // lists for that folder, and 0 for an unknown id.
        int count = c.getCount();
        c.close();
        return count;


    }

    /**
     * Returns the stored thumbnail path for one video id, or an empty string when the store has no
     * thumbnail row for it.
     */
    public static String getThumbnailPath(Context con, long videoId) {
        String path = "";
        String selectionArgs[] = { videoId + "" };
        Log.e("id",""+videoId);
        Cursor cursor = con.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
                selectionArgs,
                null);

        if (cursor != null && cursor.moveToNext()) {
            path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
        }
        cursor.close();
        return path;

    }
}

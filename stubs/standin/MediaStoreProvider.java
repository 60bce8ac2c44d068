// Stand-in for Android's media store (the provider of the authority "media"), which the host
// here, Robolectric, does not have. It answers the video queries the app makes from the video
// files that really lie under external storage; durations come from the machine's ffprobe.
// Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] VIDEO_COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
    private static final List<String> VIDEO_TYPES =
            Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "mpg", "mpeg");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Any URI without a "media" segment, thumbnails included, gets an empty cursor, whereas
        // Android's media store can return thumbnail rows.
        if (!uri.getPathSegments().contains("media")) {
            // Thumbnails and the rest: this store keeps none, so the answer is empty.
            return new MatrixCursor(projection != null ? projection
                    : new String[]{MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA,
                    MediaStore.Video.Thumbnails.VIDEO_ID});
        }
        List<File> videos = new ArrayList<File>();
        collectVideos(Environment.getExternalStorageDirectory(), videos);
        Collections.sort(videos);
        final List<File> sorted = new ArrayList<File>(videos);
        // Only a sort order starting with bucket_id is honored; any other sortOrder is ignored and
        // rows stay in path order, unlike Android, which applies the SQL order.
        if (sortOrder != null && sortOrder.startsWith(MediaStore.Video.Media.BUCKET_ID)) {
            Collections.sort(videos, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Integer.compare(bucketId(a), bucketId(b));
                }
            });
        }
        String[] columns = projection != null ? projection : VIDEO_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File video : videos) {
            // The id is the file's place in the path-sorted list, so ids shift when videos are
            // added, unlike Android's stable row ids.
            long id = sorted.indexOf(video) + 1;
            if (selection != null && !matches(video, id, selection, selectionArgs)) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(video, id, columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Supports the selections the app makes: "bucket_id = ?" and "_id = ?". */
    private static boolean matches(File video, long id, String selection, String[] args) {
        // Only a single "column = ?" test against args[0] is understood, unlike Android's full SQL
        // where clause.
        String column = selection.replace("= ?", "").replace("=?", "").trim();
        Object value = value(video, id, column);
        return value != null && String.valueOf(value).equals(args[0]);
    }

    private static Object value(File video, long id, String column) {
        switch (column) {
            case MediaStore.Video.Media._ID:
                return id;
            case MediaStore.Video.Media.DATA:
                return video.getAbsolutePath();
            case MediaStore.Video.Media.TITLE:
                String name = video.getName();
                return name.substring(0, name.lastIndexOf('.'));
            case MediaStore.Video.Media.BUCKET_ID:
                return bucketId(video);
            case MediaStore.Video.Media.BUCKET_DISPLAY_NAME:
                return video.getParentFile().getName();
            case MediaStore.Video.Media.DURATION:
                return durationMillis(video);
            case MediaStore.Video.Media.SIZE:
                return video.length();
            default:
                return null;
        }
    }

    /** As Android numbers them: the hash of the folder's lower-case path. */
    private static int bucketId(File video) {
        return video.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
    }

    private static void collectVideos(File dir, List<File> videos) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collectVideos(file, videos);
            } else if (name.lastIndexOf('.') > 0
                    && VIDEO_TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                videos.add(file);
            }
        }
    }

    private static Long durationMillis(File video) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration", "-of", "default=noprint_wrappers=1:nokey=1",
                    video.getAbsolutePath()).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            return line == null ? null : Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("This media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("This media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("This media store stand-in is read-only");
    }
}

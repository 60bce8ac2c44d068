package jsk.studio.videocutter.model;

/**
 * One video row from the media store. Duration (milliseconds) and size (bytes) are kept as the
 * store gives them, as strings.
 */
public class GalleryItem {
    public long id;
    public String bucketId;
    public String bucketName;
    public String title;
    public String path;
    public String thumbPath;
    public String duration;
    public String size;
    public boolean selected;
}

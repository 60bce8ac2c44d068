package jsk.studio.videocutter.model;

/**
 * One video folder (media store bucket) with its cover, video count and selection state.
 */
public class Album {
    public long bucketId;
    public String name;
    public String coverPath;
    public int count;
    public String path;
    private boolean selected;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

package jsk.studio.videocutter.model;

/**
 * One banner ad: the image to show and the link a tap opens.
 */
public class FolderItem {
    private String name;
    private String link;
    private String imageUrl;

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

package jsk.studio.videocutter.model;

/**
 * One entry of the maker's app list: its name, the link it opens and its logo.
 */
public class AppItem {
    private String name;
    private String link;
    private String logoUrl;

    public AppItem(String name, String link, String logoUrl) {
        this.name = name;
        this.link = link;
        this.logoUrl = logoUrl;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}

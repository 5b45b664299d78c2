/*
 * Holds one list entry as a display name, an image URL and a link URL, all set once and only read
 * afterward.
 */
package models;

/**
 * One entry of the "more apps" list.
 */
public class AdItem {
    private String name;
    private String imageUrl;
    private String linkUrl;

    public AdItem(String name, String imageUrl, String linkUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}

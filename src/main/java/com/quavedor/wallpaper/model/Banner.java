package com.quavedor.wallpaper.model;

/**
 * A favourite: title is the category name, subtitle the image file name, imageUrl the view count.
 */
public class Banner {

    private String title;
    private String subtitle;
    private String imageUrl;
    private String id;

    public Banner(String title, String subtitle, String imageUrl, String id) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.id = id;
    }

    public Banner(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }
}

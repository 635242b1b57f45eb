package com.quavedor.wallpaper.model;

/**
 * A favourite: title is the category name, image the image file name, viewCount the view count.
 */
public class Banner {

    private String title;
    private String image;
    private String viewCount;
    private String id;

    public Banner(String title, String image, String viewCount, String id) {
        this.title = title;
        this.image = image;
        this.viewCount = viewCount;
        this.id = id;
    }

    /**
     * Image-only banner: title, viewCount and id stay null, so callers of those getters must
     * handle null.
     */
    public Banner(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getId() {
        return id;
    }
}

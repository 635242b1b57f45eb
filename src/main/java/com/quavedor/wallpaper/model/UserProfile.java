package com.quavedor.wallpaper.model;

/**
 * A wallpaper of one category.
 */
public class UserProfile {

    /**
     * Every field is null until its setter runs, since no constructor fills them.
     */
    private String categoryName;
    private String imageUrl;
    private String categoryId;
    /**
     * Text, so parse it before sorting by views.
     */
    private String viewCount;
    private String id;
    private String tagName;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}

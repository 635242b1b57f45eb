package com.quavedor.wallpaper.model;

/**
 * A wallpaper category with its photo count; promo marks a promo card.
 */
public class Category {

    private String id;
    private String name;
    private String url;
    /**
     * Kept as text, so parse it before comparing or formatting it as a number.
     */
    private String photoCount;
    private boolean promo;

    /**
     * Empty for building field by field. promo defaults to false, so only a card given
     * setPromo(true) counts as a promo.
     */
    public Category() {
    }

    public Category(String id, String name, String url, String photoCount) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.photoCount = photoCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(String photoCount) {
        this.photoCount = photoCount;
    }

    public boolean isPromo() {
        return promo;
    }

    public void setPromo(boolean promo) {
        this.promo = promo;
    }
}

package com.quavedor.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallpaper of the latest and popular lists; promo marks the promotional entry.
 */
public class WallpaperInfo implements Parcelable {

    private String categoryName;
    private String image;
    private String id;
    private String viewCount;
    private String tagName;
    private boolean promo;

    public WallpaperInfo() {
    }

    /**
     * promo stays false here; the promotional entry needs setPromo(true) as well.
     */
    public WallpaperInfo(String categoryName, String image, String id, String viewCount, String tagName) {
        this.categoryName = categoryName;
        this.image = image;
        this.id = id;
        this.viewCount = viewCount;
        this.tagName = tagName;
    }

    /**
     * Order must match writeToParcel exactly: five strings, then one byte.
     */
    protected WallpaperInfo(Parcel in) {
        categoryName = in.readString();
        image = in.readString();
        id = in.readString();
        viewCount = in.readString();
        tagName = in.readString();
        // promo travels as a byte, written as 1 or 0. Any non-zero byte reads back as true.
        promo = in.readByte() != 0;
    }

    public static final Creator<WallpaperInfo> CREATOR = new Creator<WallpaperInfo>() {
        @Override
        public WallpaperInfo createFromParcel(Parcel in) {
            return new WallpaperInfo(in);
        }

        @Override
        public WallpaperInfo[] newArray(int size) {
            return new WallpaperInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryName);
        dest.writeString(image);
        dest.writeString(id);
        dest.writeString(viewCount);
        dest.writeString(tagName);
        // Must stay the last field written, matching the read order.
        dest.writeByte((byte) (promo ? 1 : 0));
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isPromo() {
        return promo;
    }

    public void setPromo(boolean promo) {
        this.promo = promo;
    }
}

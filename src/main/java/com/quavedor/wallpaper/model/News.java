package com.quavedor.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item; parcelled from the list to the details screen.
 */
public class News implements Parcelable {

    private String id;
    private String image;
    private String title;
    private String description;
    private String viewCount;
    private String clapCount;

    public News() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both, or every later field shifts.
     */
    protected News(Parcel in) {
        id = in.readString();
        image = in.readString();
        title = in.readString();
        description = in.readString();
        viewCount = in.readString();
        clapCount = in.readString();
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds only strings and no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay the same as in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(image);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(viewCount);
        dest.writeString(clapCount);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getClapCount() {
        return clapCount;
    }

    public void setClapCount(String clapCount) {
        this.clapCount = clapCount;
    }
}

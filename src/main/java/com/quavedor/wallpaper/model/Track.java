package com.quavedor.wallpaper.model;

/**
 * A meme of the feed; ad marks an ad row.
 */
public class Track {

    /**
     * All counts here are text, so parse them before comparing them as numbers.
     */
    private String tag;
    private String id;
    private String voteCount;
    private String image;
    private String title;
    private String uploadFormat;
    private String viewCount;
    private String video;
    /**
     * Defaults to false. An ad row is marked only by this flag, and its meme fields stay null
     * unless set.
     */
    private boolean ad;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVoteCount(String voteCount) {
        this.voteCount = voteCount;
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

    public void setUploadFormat(String uploadFormat) {
        this.uploadFormat = uploadFormat;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }
}

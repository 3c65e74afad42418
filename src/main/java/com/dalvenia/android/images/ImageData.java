package com.dalvenia.android.images;

/**
 * One row of ImageDataDB: an image URL and the last-update text stored for it.
 */
public class ImageData {

    private String url = null;

    private String lastUpdate = null;

    public ImageData() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}

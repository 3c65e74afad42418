package com.dalvenia.android.camera;

import com.google.gson.GsonBuilder;

import java.util.Comparator;

/**
 * A photo to upload in a multipart request. source 0 is a local file path, 1 a remote URL that is
 * downloaded and re-encoded before the upload; -1 means unset. position is the photo's slot
 * (1-based in Upload, -1 for a single profile picture).
 */
public class PhotoPath {

    /**
     * Orders photos by ascending position, so the upload order follows the slots and not the
     * order in which the photos were added. Both arguments must be non-null.
     */
    public static final Comparator<PhotoPath> COMPARATOR = new Comparator<PhotoPath>() {
        @Override
        public int compare(PhotoPath photoPath1, PhotoPath photoPath2) {
            return Integer.compare(photoPath1.getPosition(), photoPath2.getPosition());
        }
    };

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, PhotoPath.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private int source = -1;

    private String path = null;

    private int position = -1;

    //Every photo is sent as JPEG: local crops are written as JPEG and remote ones re-encoded so
    private String mimeType = "image/jpeg";

    public PhotoPath() {
    }

    public PhotoPath(int source, String path, int position) {
        this.source = source;
        this.path = path;
        this.position = position;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public String getMimeType() {
        return mimeType;
    }
}

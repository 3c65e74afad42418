package com.dalvenia.android.camera;

import com.dalvenia.android.Utilities;
import com.google.gson.GsonBuilder;

/**
 * A photo picked in MultiPhotosSelect1 and cropped in MultiCropPhoto: the media-store image id,
 * the original file path (name), the cropped file path (cropName, null until cropped) and the
 * selection number shown on the thumbnail (tag, from 1). Travels between the two screens as Gson
 * JSON, so the fields stay plain.
 */
public class FileObject {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, FileObject.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A path is usable when it is not empty.
     */
    public static boolean isPathValid(String path) {
        return Utilities.isNotEmpty(path);
    }

    /**
     * A file object is usable when it exists and its original path is usable.
     */
    public static boolean isValid(FileObject fileObject) {
        return fileObject != null && isPathValid(fileObject.getName());
    }

    private int id = -1;

    private String name = null;

    private String cropName = null;

    private int tag = -1;

    public FileObject() {
    }

    public FileObject(int id, String name, int tag) {
        this.id = id;
        this.name = name;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public String getCropName() {
        return cropName;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}

/*
 * Stores three int values for the upload-story, product-description and save-product tips, each
 * starting at 0. toString renders them as Gson JSON and returns null if serialisation fails.
 */
package com.dalvenia.android.objects;

import com.google.gson.GsonBuilder;

public class Tips {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Tips.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * These are plain ints with getters and setters; no range is enforced, so any int can be
     * stored.
     */
    private int uploadStory = 0;

    private int uploadProductDescription = 0;

    private int saveProduct = 0;

    public Tips(){}

    public int getUploadStory() {
        return uploadStory;
    }

    public void setUploadStory(int uploadStory) {
        this.uploadStory = uploadStory;
    }

    public int getUploadProductDescription() {
        return uploadProductDescription;
    }

    public void setUploadProductDescription(int uploadProductDescription) {
        this.uploadProductDescription = uploadProductDescription;
    }

    public int getSaveProduct() {
        return saveProduct;
    }

    public void setSaveProduct(int saveProduct) {
        this.saveProduct = saveProduct;
    }
}

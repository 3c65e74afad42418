/*
 * Holds a picture or video reference for display: its kind, size, shape, origin, background
 * colour, URLs, timestamp, resource name and an optional nested display configuration. Fields
 * start at sentinel values, -1 for sizes and "-1" for URLs, and isMediaUrlValid treats the "-1"
 * URL as absent. Instances move between Android components as Parcelables. For that, writeToParcel
 * and the private Parcel constructor write and read the fields in one fixed order. toString dumps
 * an instance as JSON, and setters return the same object so calls can be chained.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.Utilities;

public class Media implements Parcelable {

    /**
     * The TYPE_, SHAPE_ and SOURCE_ groups each reuse the values 0 and 1, so an int field only has
     * meaning against its own group of constants.
     */
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_VIDEO = 1;

    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_SQUARE = 1;

    public static final int SOURCE_LOCAL = 0;//from storage, camera or other local resources
    public static final int SOURCE_SERVER = 1;//resources that have been uploaded to the server

    private int type = TYPE_PICTURE;

    private int height = -1;//-1 means not set

    private int width = -1;//-1 means not set

    private int shape = SHAPE_CIRCLE;

    /**
     * Defaults to SOURCE_SERVER, so a Media built with the no-argument constructor reports
     * server-sourced media until setSource changes it.
     */
    private int source = SOURCE_SERVER;

    private int color = 0x00000000;//transparent

    private String url = "-1";//"-1" means no url

    private String thumbnailUrl = "-1";//"-1" means no thumbnail url

    private String lastUpdated = null;

    private String resourceName = null;

    private MediaConfiguration mediaConfiguration = null;//corner radius and display dimensions

    /**
     * Returns true only when the object is non-null, its URL passes Utilities.isNotEmpty and the
     * URL is not the "-1" sentinel. The null check comes first and short-circuits, so no getter
     * runs on null. A freshly built Media fails because its URL starts as "-1".
     */
    public static boolean isMediaUrlValid(Media mediaObject){
        return mediaObject != null && Utilities.isNotEmpty(mediaObject.getUrl()) && !mediaObject.getUrl().equalsIgnoreCase("-1");
    }

    @Override
    public String toString() {
        // Serialises each instance field, including the nested configuration, to JSON with Gson.
        // Any exception during serialisation makes the method return null rather than throw.
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Media.class);
        } catch (Exception ex) {
            return null;
        }
    }

    public Media(){}

    /**
     * Sets only type, url and lastUpdated. The other fields keep their defaults; for example,
     * width and height stay -1 and shape stays SHAPE_CIRCLE.
     */
    public Media(int type, String url, String lastUpdated) {
        this.type = type;
        this.url = url;
        this.lastUpdated = lastUpdated;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: six ints, four strings, then
     * the configuration. Changing one side without the other shifts every later value.
     */
    private Media(Parcel in) {
        type = in.readInt();
        height = in.readInt();
        width = in.readInt();
        shape = in.readInt();
        source = in.readInt();
        color = in.readInt();
        url = in.readString();
        thumbnailUrl = in.readString();
        lastUpdated = in.readString();
        resourceName = in.readString();
        // Passes MediaConfiguration's class loader so readParcelable can find its CREATOR. A null
        // configuration written by writeToParcel comes back as null.
        mediaConfiguration = in.readParcelable(MediaConfiguration.class.getClassLoader());
    }

    /**
     * Used by Android to rebuild a Media through the Parcel constructor, or to allocate an empty
     * array of the requested size.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    /**
     * Nested settings for how the media is drawn: a corner radius plus a display height and width,
     * where -1 means unset and MATCH_PARENT (-2) is a distinct value. It is parcelled as three
     * ints in the order cornerRadius, height, width.
     */
    public static class MediaConfiguration implements Parcelable{

        public static final int MATCH_PARENT = -2;

        private int cornerRadius = 0;

        private int height = -1;

        private int width = -1;

        /**
         * Accepts a configuration only when neither dimension is -1, so MATCH_PARENT counts as
         * valid. For example, height -2 with width 120 passes, while height 300 with width -1
         * fails.
         */
        public static boolean isMediaConfigurationDimensionValid(MediaConfiguration mediaConfiguration){
            return mediaConfiguration != null && mediaConfiguration.getHeight() != -1 && mediaConfiguration.getWidth() != -1;
        }

        public MediaConfiguration(){}

        /**
         * Reads the three ints in the same order writeToParcel writes them.
         */
        protected MediaConfiguration(Parcel in) {
            cornerRadius = in.readInt();
            height = in.readInt();
            width = in.readInt();
        }

        public static final Creator<MediaConfiguration> CREATOR = new Creator<MediaConfiguration>() {
            @Override
            public MediaConfiguration createFromParcel(Parcel in) {
                return new MediaConfiguration(in);
            }

            @Override
            public MediaConfiguration[] newArray(int size) {
                return new MediaConfiguration[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(cornerRadius);
            dest.writeInt(height);
            dest.writeInt(width);
        }

        public int getCornerRadius() {
            return cornerRadius;
        }

        public MediaConfiguration setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public int getHeight() {
            return height;
        }

        public MediaConfiguration setHeight(int height) {
            this.height = height;
            return this;
        }

        public int getWidth() {
            return width;
        }

        public MediaConfiguration setWidth(int width) {
            this.width = width;
            return this;
        }
    }

    /**
     * Returns 0 because no file descriptors are among the parcelled fields.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public Media setType(int type) {
        this.type = type;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public Media setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public Media setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. The nested configuration goes
     * last and receives the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(shape);
        dest.writeInt(source);
        dest.writeInt(color);
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
        dest.writeString(lastUpdated);
        dest.writeString(resourceName);
        dest.writeParcelable(mediaConfiguration, flags);
    }

    public int getShape() {
        return shape;
    }

    public Media setShape(int shape) {
        this.shape = shape;
        return this;
    }

    public int getSource() {
        return source;
    }

    public Media setSource(int source) {
        this.source = source;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Media setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Media setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return this;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public Media setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
        return this;
    }

    public String getResourceName() {
        return resourceName;
    }

    public Media setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public int getColor() {
        return color;
    }

    public Media setColor(int color) {
        this.color = color;
        return this;
    }

    public MediaConfiguration getMediaConfiguration() {
        return mediaConfiguration;
    }

    public Media setMediaConfiguration(MediaConfiguration mediaConfiguration) {
        this.mediaConfiguration = mediaConfiguration;
        return this;
    }
}

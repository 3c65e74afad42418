/*
 * Holds the title, description, extra title and optional image for one tutorial page, with setters
 * that return the page so calls can be chained. It implements Parcelable so pages can be written
 * to and rebuilt from a Parcel, and the read order in the Parcel constructor must match the write
 * order in writeToParcel.
 */
package com.dalvenia.android.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenia.android.objects.Media;

public class TutorialPage implements Parcelable {


    private String title = null, description = null, extraTitle = null;

    private Media image = null;


    public TutorialPage() {

    }


    /**
     * Reads fields in exactly the order writeToParcel wrote them; any reordering on one side would
     * give the wrong values.
     */
    protected TutorialPage(Parcel in) {
        title = in.readString();
        description = in.readString();
        extraTitle = in.readString();
        // Media's class loader is passed so the nested parcelable can be rebuilt.
        image = in.readParcelable(Media.class.getClassLoader());
    }

    public static final Creator<TutorialPage> CREATOR = new Creator<TutorialPage>() {
        @Override
        public TutorialPage createFromParcel(Parcel in) {
            return new TutorialPage(in);
        }

        @Override
        public TutorialPage[] newArray(int size) {
            return new TutorialPage[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public TutorialPage setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public TutorialPage setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getExtraTitle() {
        return extraTitle;
    }

    public TutorialPage setExtraTitle(String extraTitle) {
        this.extraTitle = extraTitle;
        return this;
    }

    public Media getImage() {
        return image;
    }

    public TutorialPage setImage(Media image) {
        this.image = image;
        return this;
    }

    @Override
    public int describeContents() {
        // Zero indicates the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(extraTitle);
        // The flags are passed on so the image is written the same way as this page.
        dest.writeParcelable(image, flags);
    }
}

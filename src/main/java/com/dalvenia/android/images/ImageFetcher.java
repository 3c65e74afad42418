package com.dalvenia.android.images;

import android.content.ContentUris;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dalvenia.android.Dalvenia;
import com.squareup.picasso.RequestCreator;

/**
 * Loads the thumbnail of a device image (a MediaStore image id) into an ImageView, through
 * Dalvenia.picasso, whose MediaStore handler decodes the system thumbnail for small targets. No
 * placeholder: the view is cleared and the caller's background shows until the image arrives.
 */
public class ImageFetcher {

    /**
     * size is the edge in px to decode to (a grid column width); below 2 the image is fitted to
     * the view instead.
     */
    public void fetch(int imageId, ImageView imageView, int size) {
        RequestCreator requestCreator = Dalvenia.picasso
                .load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId));
        if (size > 1) {
            requestCreator.resize(size, size).centerCrop();
        } else {
            requestCreator.fit().centerCrop();
        }
        requestCreator.into(imageView);
    }
}

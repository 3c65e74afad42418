package com.dalvenia.android.images;

import android.widget.ImageView;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso Transformation with rounded corners and a border. The work is done by the
 * roundedimageview library's builder, which is final and is therefore wrapped, not extended.
 */
public class RoundedTransformationBuilder {

    private final com.makeramen.roundedimageview.RoundedTransformationBuilder builder = new com.makeramen.roundedimageview.RoundedTransformationBuilder();

    public RoundedTransformationBuilder cornerRadiusDp(float radius) {
        builder.cornerRadiusDp(radius);
        return this;
    }

    public RoundedTransformationBuilder scaleType(ImageView.ScaleType scaleType) {
        builder.scaleType(scaleType);
        return this;
    }

    public RoundedTransformationBuilder borderColor(int color) {
        builder.borderColor(color);
        return this;
    }

    /**
     * The width is in pixels.
     */
    public RoundedTransformationBuilder borderWidth(float width) {
        builder.borderWidth(width);
        return this;
    }

    public Transformation build() {
        return builder.build();
    }
}

package com.dalvenia.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Tints the app's white icons. The usual call is
 * convertBitmapToDrawable(context, getBitmapByColor(color, context, R.drawable.x)).
 */
public class IconColorChanger {

    /**
     * Decodes the drawable resource and paints it in color, keeping its alpha (SRC_IN), so a white
     * icon comes out in that color.
     */
    public static Bitmap getBitmapByColor(int color, Context context, int resId) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Drawable convertBitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Tints the ImageView's drawable with a color resource.
     */
    public static void setTint(Context context, ImageView imageView, int colorResId) {
        imageView.setColorFilter(context.getResources().getColor(colorResId), PorterDuff.Mode.SRC_IN);
    }
}

package com.dalvenia.android.images;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Media;

/**
 * Bitmap helpers, the media URL / cache decision used before every Picasso load, and the
 * ExpandMedia launcher.
 */
public class ImageUtilities {

    public static ImageCache getMediaUrl(Context context, Media media) {
        return getMediaUrl(context, media, true);
    }

    /**
     * The URL to load and whether Picasso may serve it from its caches. With withInvalidate, a
     * server image whose lastUpdated differs from the one recorded in ImageDataDB for its URL was
     * replaced under the same URL: the new value is recorded, Picasso's memory copy is dropped and
     * getFromCache() is false. A URL seen for the first time is recorded and may be cached.
     */
    public static ImageCache getMediaUrl(Context context, Media media, boolean withInvalidate) {
        String url = media.getUrl();
        boolean fromCache = true;
        try {
            String lastUpdated = media.getLastUpdated();
            if (withInvalidate && media.getSource() != Media.SOURCE_LOCAL
                    && Media.isMediaUrlValid(media) && Utilities.isNotEmpty(lastUpdated)) {
                ImageDataDB imageDataDB = ImageDataDB.getInstance(context.getApplicationContext());
                ImageData stored = imageDataDB.get(url);
                ImageData imageData = new ImageData();
                imageData.setUrl(url);
                imageData.setLastUpdate(lastUpdated);
                if (stored == null) {
                    imageDataDB.add(imageData);
                } else if (!lastUpdated.equals(stored.getLastUpdate())) {
                    imageDataDB.set(imageData);
                    fromCache = false;
                    if (Dalvenia.picasso != null) {
                        Dalvenia.picasso.invalidate(url);
                    }
                }
            }
        } catch (Exception e) {
            Utilities.logCat("ImageUtilities - getMediaUrl", e);
        }
        return new ImageCache(url, fromCache);
    }

    /**
     * Opens ExpandMedia for media. transitionType 1 morphs the given CircleRectView (shared element
     * named transitionName) into the full-screen picture; anything else slides in.
     */
    public static void openExpandMedia(final Context context, final CircleRectView circleRectView,
                                       final String transitionName, final Media media, final int transitionType) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, ExpandMedia.class);
                    intent.putExtra("extraMedia", media);
                    intent.putExtra("extraTransitionType", transitionType);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context instanceof Activity) {
                        ActivityOptions options;
                        if (transitionType == 1 && circleRectView != null && transitionName != null) {
                            options = ActivityOptions.makeSceneTransitionAnimation((Activity) context, circleRectView, transitionName);
                        } else {
                            options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        }
                        context.startActivity(intent, options.toBundle());
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openExpandMedia", e);
        }
    }

    /**
     * Size of the bitmap's pixels in bytes.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, until its pixels take at most maxBytes.
     */
    public static Bitmap compress(Bitmap bitmap, int maxBytes) {
        int size = getBitmapSize(bitmap);
        if (size <= maxBytes) {
            return bitmap;
        }
        double scale = Math.sqrt((double) maxBytes / size);
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Null for a null drawable; a drawable without intrinsic size is drawn 1x1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Measures and lays out a view that is not attached anywhere (a map marker) and draws it.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The largest centred circle of the bitmap, on a transparent square.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = shaderPaint(bitmap, (side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f);
        new Canvas(output).drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return output;
    }

    /**
     * The bitmap with corners rounded by cornerRadiusDp.
     */
    public static Bitmap getRoundedBitmap(Context context, Bitmap bitmap, int cornerRadiusDp) {
        float radius = Utilities.dpToPx(context, cornerRadiusDp);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = shaderPaint(bitmap, 0, 0);
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    private static Paint shaderPaint(Bitmap bitmap, float dx, float dy) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(dx, dy);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        return paint;
    }
}

package com.dalvenia.android.product;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ExpandMedia;

/**
 * Opens a product photo full screen. The screen is images.ExpandMedia, which shows the one photo
 * at position; it is started under request code 300 and hands "extraPagePosition" back, which
 * ProductInfo reads to return its pager to that photo.
 */
public class ExpandPicture {

    /**
     * pictureLayout is the tapped page; withTransition plays ExpandMedia's slide-in. Nothing opens
     * when the product has no photo at position.
     */
    public static void navigate(final Activity activity, final RelativeLayout pictureLayout, final Product product, final int position, final boolean withTransition) {
        try {
            if (product == null || product.getMediaList() == null || position < 0 || position >= product.getMediaList().size()) {
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, ExpandMedia.class);
                    intent.putExtra("extraMedia", product.getMediaList().get(position));
                    intent.putExtra("extraTransitionType", 0);
                    intent.putExtra("extraPagePosition", position);
                    if (withTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivityForResult(intent, 300, options.toBundle());
                    } else {
                        activity.startActivityForResult(intent, 300);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("ExpandPicture navigate", e);
        }
    }
}

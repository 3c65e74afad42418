package com.dalvenia.android.stories;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class CubeTransformer implements ViewPager2.PageTransformer {
    public static final int DISTANCE_MULTIPLIER = 15;

    @Override
    public void transformPage(View page, float position) {

        if (position < -1){ // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0);

        } else if (position <= 1) { // [-1,1]
            page.setAlpha(1);

            page.setCameraDistance(DISTANCE_MULTIPLIER * page.getWidth());
            // Pages above centre pivot on their right edge and pages past it on their left, so
            // both turn about the shared edge like cube faces.
            page.setPivotX(position < 0 ? page.getWidth() : 0f);
            page.setPivotY(page.getHeight() * 0.5f);
            // Maps position -1..1 to -90..90 degrees; for example, 0.5 gives 45 degrees.
            page.setRotationY(90f * position);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
        }
    }
}

/*
 * Point with a copy constructor and a straight-line distance, truncated to whole pixels: (0,0) to
 * (3,4) gives 5, and to (1,1) gives 1.
 */
package com.dalvenia.android.ui;

import android.graphics.Point;

public class PointExtension extends Point {

    public PointExtension(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public PointExtension(PointExtension p) {
        this.x = p.x;
        this.y = p.y;
    }

    public int distanceFrom(PointExtension sp) {
        return (int) Math.hypot(this.x - sp.x, this.y - sp.y);
    }

}

package com.dalvenia.android.ui;

import android.graphics.Point;

public class MotionUtilities {
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    public static int getDirection(float centerX, float centerY, float x, float y) {
        return fromAngle(getAngle(centerX, centerY, x, y));
    }

    public static int getDirection(Point startPoint, Point endPoint) {
        return fromAngle(getAngle(startPoint.x, startPoint.y, endPoint.x, endPoint.y));
    }

    /**
     * Calculate the angle from a axis in degrees
     **/
    public static double getAngle(float axisX, float axisY, float x, float y) {
        // y is flipped because screen y grows downward. atan2 gives -180..180 degrees, and +PI
        // shifts that to 0..360.
        double angle = Math.toDegrees(Math.atan2(axisY - y, x - axisX) + Math.PI);

        // Adding 180 undoes the earlier half-turn shift, so the result lies in [0, 360). A point
        // straight above gives 90, one to the right gives 0.
        return (angle + 180) % 360;
    }

    /**
     * Translates a particular {@code axisX,axisY} angle in degrees to a direction
     * <p>
     * Axis example according to android window coordinates
     * ___________________
     * |(0,0)     (x,0)  |
     * |                 |
     * |(0,y)     (x,y)  |
     * -------------------
     */
    public static int fromAngle(double angle) {
        // The ranges are half-open: 45 counts as UP, 135 as LEFT, 225 as DOWN and 315 as RIGHT.
        // Anything outside [0, 360) falls through to LEFT.
        if (inRange(angle, 45, 135)) {
            return UP;
        } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
            return RIGHT;
        } else if (inRange(angle, 225, 315)) {
            return DOWN;
        } else {
            return LEFT;
        }
    }

    /**
     * @param angle     an angle (in degrees)
     * @param initAngle an initial angle (in degrees)
     * @param endAngle  a final angle (in degrees)
     * @return true if the given angle is in interval [initAngle, endAngle); false otherwise.
     */
    public static boolean inRange(double angle, float initAngle, float endAngle) {
        return (angle >= initAngle) && (angle < endAngle);
    }
}

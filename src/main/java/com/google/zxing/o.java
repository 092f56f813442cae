package com.google.zxing;

/**
 * A point in the image, such as a corner of a code. Equal by value, so it can key a map.
 */
public final class o extends ResultPoint {

    public o(float x, float y) {
        super(x, y);
    }

    public float UQ() {
        return getX();
    }

    public float UR() {
        return getY();
    }

    /**
     * Distance between the two points.
     */
    public static float a(o a, o b) {
        return distance(a, b);
    }

    /**
     * Orders three points in place: the one at the right angle in the middle, the other two so
     * that they run clockwise around it.
     */
    public static void a(o[] patterns) {
        orderBestPatterns(patterns);
    }
}

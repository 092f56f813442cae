package com.google.zxing.b.a;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.b.b_2;
import com.google.zxing.common.detector.WhiteRectangleDetector;
import com.google.zxing.i;
import com.google.zxing.o;

/**
 * Finds the black region in the middle of the image by growing a white rectangle around it, and
 * gives the region's four outer corners.
 */
public final class b {

    private final WhiteRectangleDetector cjF;

    public b(b_2 image) throws i {
        try {
            cjF = new WhiteRectangleDetector(image.getMatrix());
        } catch (NotFoundException e) {
            throw i.UN();
        }
    }

    public o[] SK() throws i {
        ResultPoint[] corners;
        try {
            corners = cjF.detect();
        } catch (NotFoundException e) {
            throw i.UN();
        }
        o[] points = new o[corners.length];
        for (int n = 0; n < corners.length; n++) {
            points[n] = new o(corners[n].getX(), corners[n].getY());
        }
        return points;
    }
}

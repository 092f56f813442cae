package com.google.zxing.b;

import com.google.zxing.common.BitMatrix;

/**
 * A binary image: each pixel black or white.
 */
public final class b_2 {

    private final BitMatrix cjC;

    public b_2(BitMatrix matrix) {
        this.cjC = matrix;
    }

    public BitMatrix getMatrix() {
        return cjC;
    }

    public int SN() {
        return cjC.getWidth();
    }

    public int SO() {
        return cjC.getHeight();
    }

    /**
     * @return true if the pixel at (x, y) is black
     */
    public boolean aG(int x, int y) {
        return cjC.get(x, y);
    }
}

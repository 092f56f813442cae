package com.google.zxing.b;

import com.google.zxing.common.DetectorResult;
import com.google.zxing.o;

/**
 * What a detector found: the code's sampled module grid and its corner points.
 */
public final class g extends DetectorResult {

    public g(b_2 bits, o[] points) {
        super(bits.getMatrix(), points);
    }
}

package com.google.zxing.b.a;

import com.google.zxing.common.detector.MathUtils;

/**
 * Math helpers for the detectors.
 */
public final class a {

    private a() {
    }

    /**
     * Rounds to the nearest int, halves away from zero.
     */
    public static int r(float d) {
        return MathUtils.round(d);
    }
}

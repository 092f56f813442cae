package com.google.zxing;

/**
 * Thrown when no code is found in the image. One instance serves all, without a stack trace.
 */
public final class i extends ReaderException {

    private static final i cjE = new i();

    private i() {
    }

    public static i UN() {
        return cjE;
    }
}

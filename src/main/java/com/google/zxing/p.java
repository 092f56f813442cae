package com.google.zxing;

/**
 * Told of each point that may belong to a code, while the search goes on.
 */
public interface p {

    void b(o point);
}

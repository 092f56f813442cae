/*
 * Round-trips Data Matrix symbols through the detector: each test encodes text in a forced shape,
 * draws it as a scaled image, and checks that detect() gives back the grid size and that decoding
 * the sampled bits gives back the text; a blank image must throw NotFoundException.
 */
package com.google.zxing.c.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;
import org.junit.Test;

public class DetectorTest {

    /** Draws the symbol at 6 px a module with a 20 px white margin. */
    private static BitMatrix draw(BitMatrix symbol) {
        // A 16 by 16 symbol becomes a 136 by 136 image (16 * 6 + 40), leaving the 20 px margin on
        // each side.
        BitMatrix image = new BitMatrix(symbol.getWidth() * 6 + 40, symbol.getHeight() * 6 + 40);
        for (int y = 0; y < symbol.getHeight(); y++) {
            for (int x = 0; x < symbol.getWidth(); x++) {
                if (symbol.get(x, y)) {
                    image.setRegion(20 + x * 6, 20 + y * 6, 6, 6);
                }
            }
        }
        return image;
    }

    private static void assertDetects(String text, SymbolShapeHint shape, String size) throws Exception {
        BitMatrix symbol = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0,
                Map.of(EncodeHintType.DATA_MATRIX_SHAPE, shape));
        // Checks the writer's module count first, so a size mismatch at the later check points at
        // detection rather than encoding.
        assertEquals(size, symbol.getWidth() + "x" + symbol.getHeight());

        DetectorResult result = new Detector(draw(symbol)).detect();

        assertEquals(size, result.getBits().getWidth() + "x" + result.getBits().getHeight());
        assertEquals(text, new Decoder().decode(result.getBits()).getText());
    }

    @Test
    public void samplesSquareCode() throws Exception {
        assertDetects("square code", SymbolShapeHint.FORCE_SQUARE, "16x16");
    }

    @Test
    public void samplesRectangularCode() throws Exception {
        assertDetects("rectangular", SymbolShapeHint.FORCE_RECTANGLE, "32x8");
    }

    @Test
    public void blankImageIsNotFound() {
        try {
            // The matrix is all white; the try also covers the constructor, so the test passes
            // whichever of the two throws.
            new Detector(new BitMatrix(100, 100)).detect();
            fail();
        } catch (NotFoundException expected) {
        }
    }
}

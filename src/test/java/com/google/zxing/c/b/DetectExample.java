/*
 * Reads an image file, binarizes it, runs the detector and prints the sampled grid's size, each
 * corner point and the Data Matrix decoder's text, or prints "not found" and exits with status 1.
 */
package com.google.zxing.c.b;

import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.decoder.Decoder;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Finds the 2D code in the image file named by the argument, and prints its grid size, corners
 * and text.
 */
public final class DetectExample {

    public static void main(String[] args) throws Exception {
        BufferedImage image = ImageIO.read(new File(args[0]));
        int width = image.getWidth();
        int height = image.getHeight();
        // With offset 0 and a scan width equal to the image width, pixel (x, y) lands at pixels[y
        // * width + x], packed row by row.
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        BitMatrix matrix = new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)).getBlackMatrix();
        DetectorResult result;
        try {
            result = new Detector(matrix).detect();
        } catch (NotFoundException e) {
            System.out.println("not found");
            System.exit(1);
            // The compiler does not treat System.exit as ending the method, so this return keeps
            // result definitely assigned for the lines below.
            return;
        }
        System.out.println("grid: " + result.getBits().getWidth() + " x " + result.getBits().getHeight());
        for (ResultPoint point : result.getPoints()) {
            System.out.println("corner: " + point);
        }
        System.out.println("text: " + new Decoder().decode(result.getBits()).getText());
    }
}

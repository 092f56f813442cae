/*
 * Finds a 2D code's four corners in a binary image and samples its modules into a square or
 * rectangular grid. detect gets four corners from WhiteRectangleDetector and counts black/white
 * changes along the four edges with transitionsBetween. The two edges with the fewest changes are
 * taken as the solid L, and point counting finds their shared corner. The counts along the other
 * two edges set the grid size. correctTopRight or correctTopRightRectangular then moves the fourth
 * corner, the counts are taken again from it, and sampleGrid maps module centres onto the four
 * corners.
 */
package com.google.zxing.c.b;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Locates a 2D code in an image from its corner points and samples its module grid,
 * even if the code is rotated or skewed.</p>
 */

public final class Detector {

    /**
     * Binary image that every step of detect reads, from the bounds checks to transition counting
     * and sampling.
     */
    private final BitMatrix image;
    private final WhiteRectangleDetector rectangleDetector;

    /**
     * The only call here that can raise the declared NotFoundException is building the
     * WhiteRectangleDetector.
     */
    public Detector(BitMatrix image) throws NotFoundException {
        this.image = image;
        rectangleDetector = new WhiteRectangleDetector(image);
    }

    /**
     * Maps module centres of a dimensionX by dimensionY grid, from (0.5, 0.5) to (dimensionX -
     * 0.5, dimensionY - 0.5), onto the image corners in the order top-left, top-right,
     * bottom-right, bottom-left, so each output bit is read at a module's centre.
     */
    private static BitMatrix sampleGrid(BitMatrix image,
                                           ResultPoint topLeft,
                                           ResultPoint bottomLeft,
                                           ResultPoint bottomRight,
                                           ResultPoint topRight,
                                           int dimensionX,
                                           int dimensionY) throws NotFoundException {
        GridSampler sampler = GridSampler.getInstance();

        return sampler.sampleGrid(image,
                dimensionX,
                dimensionY,
                0.5f,
                0.5f,
                dimensionX - 0.5f,
                0.5f,
                dimensionX - 0.5f,
                dimensionY - 0.5f,
                0.5f,
                dimensionY - 0.5f,
                topLeft.getX(),
                topLeft.getY(),
                topRight.getX(),
                topRight.getY(),
                bottomRight.getX(),
                bottomRight.getY(),
                bottomLeft.getX(),
                bottomLeft.getY());
    }

    /**
     * Builds two guesses for the fourth corner of a square code by pushing d one module further
     * out: along c-to-d using the a-to-b length over modSize, and along b-to-d using the a-to-c
     * length. A guess off the image is dropped, and null means both are off. If both fit, the one
     * with the closer transition counts from c and from b wins, since a square code's two timing
     * edges should match; a tie keeps the first.
     */
    private ResultPoint correctTopRight(ResultPoint a, ResultPoint b, ResultPoint c, ResultPoint d, int modSize) {

        // calculate approximate position of 'D'
        // first find how far is 'A' from 'B', then calculate this length on DC_
        float CD_ = distance(c, d);
        float dx = d.getX() - c.getX();
        float dy = d.getY() - c.getY();
        // One module length, e.g. a 140-pixel side with modSize 14 gives a 10-pixel step.
        float l1 = distance(a, b) / (float)modSize;

        // If c and d are under half a pixel apart, CD_ rounds to 0 and the float division gives
        // NaN or infinity, which isValid rejects.
        float Dx_ =  d.getX() + (dx / CD_) * l1;
        float Dy_ =  d.getY() + (dy / CD_) * l1;
        ResultPoint Dp = new ResultPoint(Dx_, Dy_);

        // calculate approximate position of 'D'
        // first find how far is 'A' from 'C', then calculate this length on BD_
        float BD_ = distance(b, d);
        float dx_ = d.getX() - b.getX();
        float dy_ = d.getY() - b.getY();
        float l2 = distance(a, c) / (float)modSize;

        float px = d.getX() + (dx_ / BD_) * l2;
        float py = d.getY() + (dy_ / BD_) * l2;
        ResultPoint Dpp = new ResultPoint(px, py);

        if(!isValid(Dp)){
            if(isValid(Dpp)){
                return Dpp;
            }else
                return null;
        }else if(!isValid(Dpp)){
            return Dp;
        }

        int cDiffDp = Math.abs(this.transitionsBetween(c, Dp).getTransitions() - this.transitionsBetween(b, Dp).getTransitions());
        int cDiffDpp = Math.abs(this.transitionsBetween(c, Dpp).getTransitions() - this.transitionsBetween(b, Dpp).getTransitions());

        if(cDiffDp<=cDiffDpp)
            return Dp;

        return Dpp;

    }

    /**
     * Rectangular form of correctTopRight: the step along c-d uses modSize0 and the step along b-d
     * uses modSize1. When both guesses fit, it keeps the one whose counts to c and b are closer in
     * sum to modSize0 and modSize1.
     */
    private ResultPoint correctTopRightRectangular(ResultPoint a, ResultPoint b, ResultPoint c, ResultPoint d, int modSize0, int modSize1) {

        float CD_ = distance(c, d);
        float dx = d.getX() - c.getX();
        float dy = d.getY() - c.getY();
        float l1 = distance(a, b) / (float)modSize0;

        float Dx_ =  d.getX() + (dx / CD_) * l1;
        float Dy_ =  d.getY() + (dy / CD_) * l1;
        ResultPoint Dp = new ResultPoint(Dx_, Dy_);

        // calculate approximate position of 'D'
        // first find how far is 'A' from 'C', then calculate this length on BD_
        float BD_ = distance(b, d);
        float dx_ = d.getX() - b.getX();
        float dy_ = d.getY() - b.getY();
        float l2 = distance(a, c) / (float)modSize1;

        float px = d.getX() + (dx_ / BD_) * l2;
        float py = d.getY() + (dy_ / BD_) * l2;
        ResultPoint Dpp = new ResultPoint(px, py);

        if(!isValid(Dp)){
            if(isValid(Dpp)){
                return Dpp;
            }else
                return null;
        }else if(!isValid(Dpp)){
            return Dp;
        }

        // With modSize0 18 and modSize1 32, counts of 17 and 31 score 2 and counts of 18 and 28
        // score 4, so the first guess would win.
        int cDiffDp = Math.abs(modSize0 - this.transitionsBetween(c, Dp).getTransitions())
                            + Math.abs(modSize1 - this.transitionsBetween(b, Dp).getTransitions());
        int cDiffDpp = Math.abs(modSize0 - this.transitionsBetween(c, Dpp).getTransitions())
                            + Math.abs(modSize1 - this.transitionsBetween(b, Dpp).getTransitions());

        if(cDiffDp<=cDiffDpp)
            return Dp;

        return Dpp;

    }

    /**
     * Counts how many chosen edges touch each corner; a missing key starts at 1.
     */
    private static void increment(Map<ResultPoint, Integer> table, ResultPoint key) {
        Integer value = table.get(key);
        table.put(key, value == null ? 1 : value + 1);
    }

    /**
     * x may be 0 but y must be strictly above 0, and both must stay below the image size; NaN
     * fails every comparison and is rejected.
     */
    private boolean isValid(ResultPoint p){
        if((p.getX() >= 0) && (p.getX() < image.getWidth()) && (p.getY() > 0) && (p.getY() < image.getHeight()))
            return true;
        return false;
    }

    private static int distance(ResultPoint a, ResultPoint b) {
        return MathUtils.round(ResultPoint.distance(a, b));
    }

    /**
     * Walks the pixels from a toward b on a Bresenham-style integer line and counts colour
     * changes, starting from a's colour. The loop ends before the last column, so b's own pixel is
     * never read.
     */
    private ResultPointsAndTransitions transitionsBetween(ResultPoint a, ResultPoint b) {
        int x0 = (int)a.getX();
        int y0 = (int)a.getY();
        int x1 = (int)b.getX();
        int y1 = (int)b.getY();

        // Mark steep lines
        boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
        // Swapping axes makes the loop advance one pixel per step along the longer direction; each
        // image read swaps them back.
        if (steep) {
            int temp = x0;
            x0 = y0;
            y0 = temp;
            temp = x1;
            x1 = y1;
            y1 = temp;
        }

        int dX = Math.abs(x1 - x0);
        int dY = Math.abs(y1 - y0);
        // Starting at minus half the major length makes the minor coordinate step near the middle
        // of each run.
        int error = -dX / 2;
        int stepX = x0 < x1 ? 1 : -1;
        int stepY = y0 < y1 ? 1 : -1;
        int transitions = 0;
        boolean inBlack = image.get(steep ? y0 : x0, steep ? x0 : y0);
        for (int x = x0, y = y0; x != x1; x += stepX) {
            boolean isBlack = image.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += dY;
            if (error > 0) {
                // Keeps the minor coordinate from stepping past y1.
                if (y == y1) {
                    break;
                }
                y += stepY;
                error -= dX;
            }
        }
        return new ResultPointsAndTransitions(a, b, transitions);
    }


    /**
     * <p>Detects the code in the image.</p>
     *
     * @return {@link DetectorResult} with the sampled bits and the four corner points
     */
    public DetectorResult detect() throws NotFoundException {

        // The code below does not depend on which of the four returned corners is which.
        ResultPoint[] patterns = rectangleDetector.detect();

        ResultPoint A = patterns[0];
        ResultPoint B = patterns[1];
        ResultPoint C = patterns[2];
        ResultPoint D = patterns[3];

        List<ResultPointsAndTransitions> transitions = new ArrayList<ResultPointsAndTransitions>(4);
        transitions.add(transitionsBetween(A, B));
        transitions.add(transitionsBetween(A, C));
        transitions.add(transitionsBetween(B, D));
        transitions.add(transitionsBetween(C, D));
        // Sorted ascending, so the solid L edges, which change colour least, come first.
        Collections.sort(transitions, new ResultPointsAndTransitionsComparator());

        ResultPointsAndTransitions lSideOne = transitions.get(0);
        ResultPointsAndTransitions lSideTwo = transitions.get(1);

        // Figure out which point is their shared corner vs. the one with 2 edges
        Map<ResultPoint, Integer> pointCount = new HashMap<ResultPoint, Integer>();
        increment(pointCount, lSideOne.getFrom());
        increment(pointCount, lSideOne.getTo());
        increment(pointCount, lSideTwo.getFrom());
        increment(pointCount, lSideTwo.getTo());

        ResultPoint pointB = null;
        ResultPoint pointC = null;
        ResultPoint pointD = null;
        // The shared corner is counted twice, the other two points once
        for (Map.Entry<ResultPoint, Integer> entry : pointCount.entrySet()) {
            ResultPoint point = entry.getKey();
            // HashMap order is unspecified, so which outer point becomes pointB or pointC is
            // arbitrary; orderBestPatterns puts them in order below.
            if (entry.getValue() == 2) {
                pointD = point;
            } else if (pointB == null) {
                pointB = point;
            }
            else{
                pointC = point;
            }
        }
        // Fails if the two chosen edges are opposite sides, since then no point is counted twice
        // and pointD stays null.
        if ((pointB == null) || (pointD == null) || (pointC == null)) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint [] resultPoint = new ResultPoint[3]; // pointB, pointD, pointC
        resultPoint[0] = pointB;
        resultPoint[1] = pointD;
        resultPoint[2] = pointC;
        // orderBestPatterns puts the L's corner in the middle slot and orders the other two by
        // turn direction, giving pointB_ and pointC_ a fixed orientation.
        ResultPoint.orderBestPatterns(resultPoint);
        ResultPoint pointB_ = resultPoint[0];
        ResultPoint pointD_ = resultPoint[1];
        ResultPoint pointC_ = resultPoint[2];

        // Take the corner that is not part of the L as the fourth point
        if(pointCount.containsKey(A)){
            // A is replaced only if it lies on the L; with four distinct corners, exactly one is
            // not a key, and that one becomes the fourth corner.
            if(!pointCount.containsKey(B)) A = B;
            else if(!pointCount.containsKey(C)) A = C;
            else A = D;
        }

        // Determine the dimension of the code.
        ResultPointsAndTransitions tD = transitionsBetween(pointC_, A);
        // These two edges meet at the fourth corner and carry the alternating pattern whose
        // changes give the grid size.
        ResultPointsAndTransitions tB = transitionsBetween(pointB_, A);

        int tDdimension = tD.getTransitions();
        int tBdimension = tB.getTransitions();
        // Rectify dimensions - make it even
        tDdimension = (tDdimension & 0x01) == 1 ? tDdimension + 1 : tDdimension;
        tBdimension = (tBdimension & 0x01) == 1 ? tBdimension + 1 : tBdimension;

        // For example, 9 transitions becomes 10, then 12.
        tDdimension = tDdimension + 2;
        tBdimension = tBdimension + 2;

        // Square if each dimension is under 7/4 of the other. For example, 12 and 20 pass (48 <
        // 140, 80 < 84), but 12 and 26 fail (104 is not below 84).
        if(((tDdimension * 4) < (tBdimension * 7)) && ((tBdimension * 4) < (tDdimension * 7))){
            // We use a square sampling rectangle
            ResultPoint A0 = correctTopRight(pointD_, pointB_, pointC_, A, Math.min(tDdimension, tBdimension));
            if(A0 == null) A0 = A; // If can not detect the alignment point -> use original position
            // Compute dimension with the new alignment point
            ResultPointsAndTransitions t0 = transitionsBetween(pointC_, A0);
            ResultPointsAndTransitions t1 = transitionsBetween(pointB_, A0);
            tDdimension = t0.getTransitions();
            tBdimension = t1.getTransitions();
            // Rectify dimension - make it even
            int dimension = 1 + Math.max(tDdimension, tBdimension);
            dimension = (dimension & 0x01) == 1 ? dimension + 1 : dimension;
            tDdimension = dimension;
            tBdimension = dimension;
            A = A0;
        }else{
            // Rectangular code: locate the fourth corner with a separate dimension per axis
            ResultPoint A0 = correctTopRightRectangular(pointD_, pointB_, pointC_, A, tDdimension, tBdimension);
            if (A0 == null) A0 = A; // If can not detect the alignment point -> use original position
            ResultPointsAndTransitions t0 = transitionsBetween(pointC_, A0);
            ResultPointsAndTransitions t1 = transitionsBetween(pointB_, A0);
            tDdimension = t0.getTransitions();
            tBdimension = t1.getTransitions();
            // Rectify dimensions - make it even
            tDdimension = (tDdimension & 0x01) == 1 ? tDdimension + 1 : tDdimension;
            tBdimension = (tBdimension & 0x01) == 1 ? tBdimension + 1 : tBdimension;
            A = A0;
        }

        // Same corner order as the sampleGrid call below.
        ResultPoint[] araryOfPoint = new ResultPoint[4];
        araryOfPoint[0] = pointC_;
        araryOfPoint[1] = pointD_;
        araryOfPoint[2] = pointB_;
        araryOfPoint[3] = A;

        // pointD_ is the grid's bottom-left, so tDdimension runs along the top edge from pointC_
        // to A and tBdimension along the right edge from pointB_ to A.
        BitMatrix bits = sampleGrid(this.image, pointC_, pointD_, pointB_, A, tDdimension, tBdimension);

        return new DetectorResult(bits, araryOfPoint);


    }


    /**
     * Immutable edge with its end points and colour-change count, so sorted edges still name the
     * corners they join.
     */
    private static final class ResultPointsAndTransitions {
        private final ResultPoint from;
        private final ResultPoint  to;
        private final int transitions;

        private ResultPointsAndTransitions(ResultPoint from, ResultPoint to, int transitionCount) {
            this.from = from;
            this.to = to;
            this.transitions = transitionCount;
        }

        ResultPoint getFrom() {
            return from;
        }

        ResultPoint getTo() {
            return to;
        }

        public int getTransitions() {
            return transitions;

        }

        @Override
        public String toString() {
            return from + "/" + to + '/' + transitions;
        }
    }

    /**
     * Sorts by ascending count; subtraction cannot overflow since counts are non-negative and
     * bounded by line length.
     */
    private static final class ResultPointsAndTransitionsComparator
            implements Serializable, Comparator<ResultPointsAndTransitions> {

        @Override
        public int compare(ResultPointsAndTransitions o1, ResultPointsAndTransitions o2) {
            return o1.getTransitions() - o2.getTransitions();
        }
    }
}

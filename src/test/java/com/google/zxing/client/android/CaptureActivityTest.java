/*
 * Runs the capture screen under Robolectric on a 400 by 600 px display and checks the framing
 * rectangles the camera manager reports, then draws the overlay into bitmaps to check pixel
 * colours and how preview points map into the view for each orientation.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h600dp-mdpi")
public class CaptureActivityTest {

    private final ActivityController<CaptureActivity> controller =
            Robolectric.buildActivity(CaptureActivity.class).setup();
    private final CaptureActivity activity = controller.get();
    private final ViewrecognitionView view =
            (ViewrecognitionView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

    @Test
    public void startsWithTheViewOverTheCamera() {
        // 5% of the shorter side, 400, gives a 20 px inset. In preview coordinates, left is 20 *
        // 640 / 400 = 32 and top is 20 * 480 / 600 = 16.
        assertEquals(new Rect(20, 20, 380, 580), view.getFrame());
        // the shadow camera's 640 x 480 preview
        assertEquals(new Rect(32, 16, 608, 464), activity.cameraManager.getFramingRectInPreview());
        // Pausing closes the camera, which clears the stored preview size, so the preview
        // rectangle turns null.
        controller.pause();
        assertNull(activity.cameraManager.getFramingRectInPreview());
    }

    @Test
    public void drawsMaskRegionAndViolations() {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the first draw gives the view its size, which setCameraPreviewSize() scales to
        view.draw(canvas);
        view.setCameraPreviewSize(150, 100);
        view.setOrientation(0);
        view.setFrameResCanTry(0xFF00FF00L);
        view.setDocRegion(Arrays.asList(10f, 10f, 40f, 10f, 40f, 40f, 10f, 40f));
        view.setDocViolations(Arrays.asList(60f, 10f, 60f, 40f, 90f, 40f, 20000f));
        // Clears the first draw's pixels so the checks below see only what the second draw paints.
        bitmap.eraseColor(0);
        view.draw(canvas);
        assertEquals(0x60000000, bitmap.getPixel(5, 150)); // mask left of the frame
        assertEquals(0x60000000, bitmap.getPixel(195, 150)); // and right of it
        assertEquals(0, bitmap.getPixel(100, 250)); // clear inside the frame
        // the region (x, y) lands at (200 - 2y, 2x): its closing side runs from (120, 20) to (180, 20)
        assertEquals(0xA000FF00, bitmap.getPixel(150, 20));
        // The region's first three points map to (180, 20), (180, 80) and (120, 80); this pixel
        // sits inside that square and is expected to stay clear.
        assertEquals(0, bitmap.getPixel(150, 50));
        // the marker closes the violation from (120, 180) back to (180, 120)
        assertEquals(0xFFFF0000, bitmap.getPixel(150, 150));
    }

    @Test
    public void mapsPreviewPointsByOrientation() {
        view.draw(new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)));
        // For the point (20, 40) the expected pairs equal (200 - y, x), (x, y), (y, 300 - x) and
        // (200 - x, 300 - y) in turn, all at scale 1.
        int[][] expected = {{160, 20}, {20, 40}, {40, 280}, {180, 260}};
        for (int orientation = 0; orientation < 4; orientation++) {
            view.setOrientation(orientation);
            ViewrecognitionView.Point point = view.toViewPoint(20, 40);
            assertEquals(expected[orientation][0], point.x, 0);
            assertEquals(expected[orientation][1], point.y, 0);
        }
    }
}

package com.google.zxing.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It masks the area outside the frame and
 * draws the detected document region, its violations and the result bitmap.
 *
 */
public final class ViewrecognitionView extends View
        implements CaptureActivity.Overlay, ResultPointCallback {

    private static final int[] cjK = { 0x00, 0x40, 0x80, 0xC0, 0xFF, 0xC0, 0x80, 0x40 };

    private CaptureActivity.CameraManager cameraManager;
    private final Paint paint;
    private Bitmap resultBitmap;
    private int maskColor;
    private final int resultColor;
    private final int cjZ;
    private final int cld;
    private int cle = 0;
    /**
     * Outline colour, narrowed to int when drawn. The default yields opaque red, but the alpha is
     * then overridden with 160.
     */
    private long frameResCanTry = 0xFFFF0000;
    private boolean flagsDebugMode = false;
    private int flagsDetection= 0;
    private int evaluatePreviewFrameRes= 0;

    private List<ResultPoint> lastPossibleResultPoints = new ArrayList<ResultPoint>(5), possibleResultPoints = new ArrayList<ResultPoint>(5);
    private List<Float> docRegion = new ArrayList<Float>();
    private List<Float> docViolations = new ArrayList<Float>();


    private float previewQuality;
    private float posQuality, sizeQuality;

    private float canvasWidth = 0.0f;
    private float canvasHeight = 0.0f;
    private float previewScaleX = 1.0f;
    private float previewScaleY = 1.0f;
    private int orientation = 0;
    private boolean drawingEnabled = true;


    /**
     * Field initializers run after super(context, attrs), so getContext() is set here.
     * redrawMargin is 4 dp in pixels and serves as the margin of the redraw area.
     */
    private final int redrawMargin = (int) dpToPx(getContext(), 4);

    // This constructor is used when the class is built from an XML resource.
    public ViewrecognitionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskColor = 0x60000000;
        resultColor = 0xB0000000;
        cjZ = 0xFFCC0000;
        cld = 0xC099CC00;
    }
    /**
     * Converts dp to pixels: 4 dp at density 2.75 is 11 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // Keeps the list bounded: past 20 entries only the newest 10 remain. At 21 entries,
            // the first 11 are cleared.
            if(size > 20) {
                // trim it
                points.subList(0, size - 10).clear();
            }
        }
    }

    @Override
    public void setCameraManager(CaptureActivity.CameraManager cameraManager) {
        this.cameraManager = cameraManager;


    }

    @Override
    public void setFlagDebugMode(boolean flagsDebugMode) {
        this.flagsDebugMode = flagsDebugMode;
    }
    @Override
    public void setFlagsDetection(int flagsDetection) {
        this.flagsDetection = flagsDetection;
    }
    @Override
    public void setEvaluatePreviewFrameRes(int evaluatePreviewFrameRes) {
        this.evaluatePreviewFrameRes = evaluatePreviewFrameRes;
    }
    @Override
    public void setPosQuality(float posQuality) {
        this.posQuality = posQuality;
    }

    @Override
    public void setSizeQuality(float sizeQuality) {
        this.sizeQuality = sizeQuality;
    }

    @Override
    public void setPreviewQuality(float previewQuality) {
        this.previewQuality = previewQuality;
    }

    @Override
    public void setFrameResCanTry(long frameResCanTry) {
        this.frameResCanTry = frameResCanTry;
    }

    @Override
    public Rect getFrame() {
        return cameraManager.getFramingRect();
    }

    @Override
    public void setVisible(int visible) {
        this.setVisibility(visible);
    }

    @Override
    public void enableDrawing() {
            this.drawingEnabled = true;
    }

    @Override
    public void disableDrawing() {
        this.drawingEnabled = false;
    }


    @Override
    public void clearResultBitmap() {
        // The field is cleared before recycle so later draws skip the recycled bitmap.
        Bitmap bitmap = resultBitmap;
        resultBitmap = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
        invalidate();
    }

    @Override
    public void setOrientation(int orientation_deg){
        this.orientation = orientation_deg;
    }

    @Override
    public void setDocRegion(List<Float> regions){
        this.docRegion = regions;
    }

    @Override
    public void setDocViolations(List<Float> violations){
        this.docViolations = violations;
    }

    @Override
    public void setCameraPreviewSize(float cpvWidth, float cpvHeight){
        // Both sizes are taken as landscape, with the longer side as width, so the scale ignores
        // rotation. canvasWidth and canvasHeight are only set in onDraw; before the first draw
        // they are 0, and so are both factors.
        float viewWidth = this.canvasWidth;
        float viewHeight = this.canvasHeight;
        if(viewWidth < viewHeight){
            float temp = viewHeight;
            viewHeight = viewWidth;
            viewWidth = temp;
        }
        if(cpvWidth < cpvHeight){
            // swap cpvWidth and cpvHeight
            float temp = cpvHeight;
            cpvHeight = cpvWidth;
            cpvWidth = temp;
        }
        this.previewScaleX = viewWidth / cpvWidth;
        this.previewScaleY = viewHeight / cpvHeight;
    }


    @SuppressLint("CanvasSize")
    @Override
    public void onDraw(Canvas canvas) {

        if(cameraManager == null) {
            return; // not ready yet
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        this.canvasWidth = width;
        this.canvasHeight = height;
        // The frame is inset by 5% of the shorter side: 54 px on a 1080 by 1920 canvas.
        int padding = Math.min(width, height) * 5/100;
        Rect frame = new Rect(padding,padding, width - padding, height - padding);
        // The mask is darker while a result bitmap is shown.
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover the top, left, right and bottom outside the frame. The right and bottom
        // bands start one pixel past frame.right and frame.bottom.
        canvas.drawRect(0, 0, this.canvasWidth, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, this.canvasWidth, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, this.canvasWidth, this.canvasHeight, paint);

        // docRegion holds flat x, y pairs of a closed polygon. A trailing odd value is ignored,
        // and a single value draws nothing.
        if(this.docRegion.size()>0){
            paint.setColor((int)(frameResCanTry));
            paint.setAlpha(160);
            paint.setStrokeWidth(10.0f);
            int maxCount = this.docRegion.size() / 2;
            Point current = new Point(0.0f, 0.0f);
            Point previous;
            if(maxCount > 0){
                previous = this.toViewPoint(this.docRegion.get(0), this.docRegion.get(1));
                for(int i=0; i< maxCount; i++){
                    // The first pass draws point 0 to itself. The line after the loop joins the
                    // last point back to point 0.
                    current = this.toViewPoint(this.docRegion.get(2 * i), this.docRegion.get(1 + 2 * i));
                    canvas.drawLine(previous.x, previous.y, current.x, current.y, paint);
                    previous = current;
                }
                current = this.toViewPoint(this.docRegion.get(0), this.docRegion.get(1));
                canvas.drawLine(previous.x, previous.y, current.x, current.y, paint);
            }
        }

        // docViolations holds polylines as alternating x, y values. Any value above 10000 ends
        // one and closes it back to its first point. A final run without a marker stays open.
        if(this.docViolations.size() > 0){
            paint.setColor(Color.RED);
            paint.setAlpha(0xFF);
            paint.setStrokeWidth(5.0f);
            Point current = new Point(0.0f, 0.0f);
            Point previous = current;
            float temp = 0.0f;
            boolean restart = true;
            boolean swapOfXY = true;
            float x=0.0f;
            float y = 0.0f;
            for(int i=0; i< this.docViolations.size(); i++){
                if(this.docViolations.get(i) > 10000.0f){
                    previous = this.toViewPoint(x, y);
                    canvas.drawLine(current.x, current.y, previous.x, previous.y, paint);
                    current = new Point(0.0f, 0.0f);
                    restart = true;
                    swapOfXY = true;
                }
                else {
                    if(swapOfXY) {
                        // The x value is held until its y arrives.
                        temp = this.docViolations.get(i);
                    }else{
                        if(restart) {
                            current = this.toViewPoint(temp, this.docViolations.get(i));
                            x = temp;
                            y = this.docViolations.get(i);
                            restart = false;
                        }
                        else {
                            previous = this.toViewPoint(temp, this.docViolations.get(i));
                            canvas.drawLine(current.x, current.y, previous.x, previous.y, paint);
                            current = previous;
                        }
                        temp = 0.0f;
                    }
                    swapOfXY = !swapOfXY;
                }
            }

        }

        // Outlines above are always drawn; disableDrawing hides only what follows.
        if (!drawingEnabled){
            return;
        }

        if (resultBitmap != null) {
            // Draw the result bitmap over the frame
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            Rect previewFrame = cameraManager.getFramingRectInPreview();
            if (previewFrame == null) {
                return;
            }

            this.lastPossibleResultPoints.clear();
            // Request another update of the area around the frame after 80 ms
            postInvalidateDelayed(80, frame.left - redrawMargin,
                    frame.top - redrawMargin,
                    frame.right + redrawMargin,
                    frame.bottom + redrawMargin);

        }
    }

    public class Point{
        public float x;
        public float y;

        public Point(float x, float y){
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Maps a preview point to view coordinates: scale first, then orient. Orientation 0 swaps
     * the axes and mirrors x, 2 swaps them and mirrors y, 3 mirrors both, and 1 leaves the
     * point as is. At scale 1 with orientation 0 on a 1080-wide view, (100, 200) becomes (880,
     * 100).
     */
    Point toViewPoint(float x, float y){
        x = x * this.previewScaleX;
        y = y * this.previewScaleY;
        if(this.orientation == 0 || this.orientation == 2){
            float temp = x;
            x = y;
            y = temp;
        }
        if(this.orientation == 0){
            x = this.canvasWidth - x;
        }
        if(this.orientation == 2){
            y = this.canvasHeight - y;
        }
        if(this.orientation == 3){
            x = this.canvasWidth - x;
            y = this.canvasHeight - y;
        }
        return new Point(x, y);
    }

}

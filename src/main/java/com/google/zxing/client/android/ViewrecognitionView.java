package com.google.zxing.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
        implements CaptureActivity.d, ResultPointCallback {

    private static final int[] cjK = { 0x00, 0x40, 0x80, 0xC0, 0xFF, 0xC0, 0x80, 0x40 };

    private CaptureActivity.c cmQ;
    private final Paint cmR;
    private Bitmap cmS;
    private int Rc;
    private final int cjV;
    private final int cjZ;
    private final int cld;
    private int cle = 0;
    /**
     * Outline colour, narrowed to int when drawn. The default yields opaque red, but the alpha is
     * then overridden with 160.
     */
    private long Rj = 0xFFFF0000;
    private boolean cmW = false;
    private int cna= 0;
    private int cnb= 0;

    private List<ResultPoint> cmU = new ArrayList<ResultPoint>(5), cmT = new ArrayList<ResultPoint>(5);
    private List<Float> cnc = new ArrayList<Float>();
    private List<Float> cnd = new ArrayList<Float>();


    private float cmX;
    private float cmY, cmZ;

    private float cne = 0.0f;
    private float cnf = 0.0f;
    private float w = 1.0f;
    private float x = 1.0f;
    private int y = 0;
    private boolean cmk = true;


    /**
     * Field initializers run after super(context, attrs), so getContext() is set here. z is 4 dp
     * in pixels and serves as the margin of the redraw area.
     */
    private final int z = (int) a(getContext(), 4);

    // This constructor is used when the class is built from an XML resource.
    public ViewrecognitionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        cmR = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rc = 0x60000000;
        cjV = 0xB0000000;
        cjZ = 0xFFCC0000;
        cld = 0xC099CC00;
    }
    /**
     * Converts dp to pixels: 4 dp at density 2.75 is 11 px.
     */
    public static float a(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = ViewrecognitionView.this.cmT;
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
    public void setCameraManager(CaptureActivity.c cameraManager) {
        this.cmQ = cameraManager;


    }

    @Override
    public void setFlagDebugMode(boolean flagsDebugMode) {
        this.cmW = flagsDebugMode;
    }
    @Override
    public void setFlagsDetection(int flagsDetection) {
        this.cna = flagsDetection;
    }
    @Override
    public void setEvaluatePreviewFrameRes(int evaluatePreviewFrameRes) {
        this.cnb = evaluatePreviewFrameRes;
    }
    @Override
    public void setPosQuality(float posQuality) {
        this.cmY = posQuality;
    }

    @Override
    public void setSizeQuality(float sizeQuality) {
        this.cmZ = sizeQuality;
    }

    @Override
    public void setPreviewQuality(float previewQuality) {
        this.cmX = previewQuality;
    }

    @Override
    public void setFrameResCanTry(long frameResCanTry) {
        this.Rj = frameResCanTry;
    }

    @Override
    public Rect getFrame() {
        return cmQ.Tu();
    }

    @Override
    public void setVisible(int visible) {
        this.setVisibility(visible);
    }

    @Override
    public void iO() {
            this.cmk = true;
    }

    @Override
    public void iN() {
        this.cmk = false;
    }


    @Override
    public void iY() {
        // The field is cleared before recycle so later draws skip the recycled bitmap.
        Bitmap bitmap = cmS;
        cmS = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
        invalidate();
    }

    @Override
    public void setOrientation(int orientation_deg){
        this.y = orientation_deg;
    }

    @Override
    public void setDocRegion(List<Float> regions){
        this.cnc = regions;
    }

    @Override
    public void setDocViolations(List<Float> violations){
        this.cnd = violations;
    }

    @Override
    public void o(float cpvWidth, float cpvHeight){
        // Both sizes are taken as landscape, with the longer side as width, so the scale ignores
        // rotation. cne and cnf are only set in onDraw; before the first draw they are 0, and so
        // are both factors.
        float viewWidth = this.cne;
        float viewHeight = this.cnf;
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
        this.w = viewWidth / cpvWidth;
        this.x = viewHeight / cpvHeight;
    }


    @SuppressLint("CanvasSize")
    @Override
    public void onDraw(Canvas canvas) {

        if(cmQ == null) {
            return; // not ready yet
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        this.cne = (float) width;
        this.cnf = (float) height;
        // The frame is inset by 5% of the shorter side: 54 px on a 1080 by 1920 canvas.
        int padding = Math.min(width, height) * 5/100;
        Rect frame = new Rect(padding,padding, width - padding, height - padding);
        // The mask is darker while a result bitmap is shown.
        cmR.setColor(cmS != null ? cjV : Rc);
        // Four bands cover the top, left, right and bottom outside the frame. The right and bottom
        // bands start one pixel past frame.right and frame.bottom.
        canvas.drawRect(0, 0, this.cne, frame.top, cmR);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, cmR);
        canvas.drawRect(frame.right + 1, frame.top, this.cne, frame.bottom + 1, cmR);
        canvas.drawRect(0, frame.bottom + 1, this.cne, this.cnf, cmR);

        // cnc holds flat x, y pairs of a closed polygon. A trailing odd value is ignored, and a
        // single value draws nothing.
        if(this.cnc.size()>0){
            cmR.setColor((int)(Rj));
            cmR.setAlpha(160);
            cmR.setStrokeWidth(10.0f);
            int maxCount = this.cnc.size() / 2;
            a current = this.new a(0.0f, 0.0f);
            a previous;
            if(maxCount > 0){
                previous = this.r(this.cnc.get(0), this.cnc.get(1));
                for(int i=0; i< maxCount; i++){
                    // The first pass draws point 0 to itself. The line after the loop joins the
                    // last point back to point 0.
                    current = this.r(this.cnc.get(2 * i), this.cnc.get(1 + 2 * i));
                    canvas.drawLine(previous.clj, previous.clk, current.clj, current.clk, cmR);
                    previous = current;
                }
                current = this.r(this.cnc.get(0), this.cnc.get(1));
                canvas.drawLine(previous.clj, previous.clk, current.clj, current.clk, cmR);
            }
        }

        // cnd holds polylines as alternating x, y values. Any value above 10000 ends one and
        // closes it back to its first point. A final run without a marker stays open.
        if(this.cnd.size() > 0){
            cmR.setColor(0xFFFF0000);
            cmR.setAlpha(0xFF);
            cmR.setStrokeWidth(5.0f);
            a current = new a(0.0f, 0.0f);
            a previous = current;
            float temp = 0.0f;
            boolean restart = true;
            boolean swapOfXY = true;
            float x=0.0f;
            float y = 0.0f;
            for(int i=0; i< this.cnd.size(); i++){
                if(this.cnd.get(i) > 10000.0f){
                    previous = this.r(x, y);
                    canvas.drawLine(current.clj, current.clk, previous.clj, previous.clk, cmR);
                    current = new a(0.0f, 0.0f);
                    restart = true;
                    swapOfXY = true;
                }
                else {
                    if(swapOfXY) {
                        // The x value is held until its y arrives.
                        temp = this.cnd.get(i);
                    }else{
                        if(restart) {
                            current = this.r(temp, this.cnd.get(i));
                            x = temp;
                            y = this.cnd.get(i);
                            restart = false;
                        }
                        else {
                            previous = this.r(temp, this.cnd.get(i));
                            canvas.drawLine(current.clj, current.clk, previous.clj, previous.clk, cmR);
                            current = previous;
                        }
                        temp = 0.0f;
                    }
                    swapOfXY = !swapOfXY;
                }
            }

        }

        // Outlines above are always drawn; iN hides only what follows.
        if (!cmk){
            return;
        }

        if (cmS != null) {
            // Draw the result bitmap over the frame
            cmR.setAlpha(160);
            canvas.drawBitmap(cmS, null, frame, cmR);
        } else {

            Rect previewFrame = cmQ.Tv();
            if (previewFrame == null) {
                return;
            }

            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();


            List<ResultPoint> currentPossible = cmT;
            List<ResultPoint> currentLast = cmU;
            int frameLeft = frame.left;
            int frameTop = frame.top;

            this.cmU.clear();
            // Request another update of the area around the frame after 80 ms
            postInvalidateDelayed(80, frame.left - z,
                    frame.top - z,
                    frame.right + z,
                    frame.bottom + z);

        }
    }

    public class a{
        public float clj;
        public float clk;

        public a(float x, float y){
            this.clj = x;
            this.clk = y;
        }
    }

    /**
     * Maps a preview point to view coordinates: scale first, then orient by this.y. Orientation 0
     * swaps the axes and mirrors x, 2 swaps them and mirrors y, 3 mirrors both, and 1 leaves the
     * point as is. Parameters shadow the fields, so this.x is the vertical scale and this.y the
     * orientation. At scale 1 with orientation 0 on a 1080-wide view, (100, 200) becomes (880,
     * 100).
     */
    a r(float x, float y){
        x = x * this.w;
        y = y * this.x;
        if(this.y == 0 || this.y == 2){
            float temp = x;
            x = y;
            y = temp;
        }
        if(this.y == 0){
            x = this.cne - x;
        }
        if(this.y == 2){
            y = this.cnf - y;
        }
        if(this.y == 3){
            x = this.cne - x;
            y = this.cnf - y;
        }
        return new a(x, y);
    }

}

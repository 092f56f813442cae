package com.google.zxing.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * The app's start: shows the overlay view and holds the back camera while it is in front.
 */
public final class CaptureActivity extends Activity {

    CameraManager cameraManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
        }
        cameraManager = new CameraManager(this);
        ViewrecognitionView view = new ViewrecognitionView(this, null);
        view.setCameraManager(cameraManager);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager.open();
    }

    @Override
    protected void onPause() {
        cameraManager.close();
        super.onPause();
    }

    /**
     * What the capture screen tells the view drawn over the camera preview.
     */
    public interface Overlay {

        void setCameraManager(CameraManager cameraManager);

        void setFlagDebugMode(boolean flagsDebugMode);

        void setFlagsDetection(int flagsDetection);

        void setEvaluatePreviewFrameRes(int evaluatePreviewFrameRes);

        void setPosQuality(float posQuality);

        void setSizeQuality(float sizeQuality);

        void setPreviewQuality(float previewQuality);

        void setFrameResCanTry(long frameResCanTry);

        Rect getFrame();

        void setVisible(int visible);

        void enableDrawing();

        void disableDrawing();

        void clearResultBitmap();

        void setOrientation(int orientation_deg);

        void setDocRegion(List<Float> regions);

        void setDocViolations(List<Float> violations);

        void setCameraPreviewSize(float cpvWidth, float cpvHeight);
    }

    /**
     * Opens and releases the back camera, and gives the framing rectangle on the screen and in
     * the camera preview.
     */
    public static final class CameraManager {

        private final Context context;
        private Camera camera;
        private Camera.Size previewSize;

        public CameraManager(Context context) {
            this.context = context;
        }

        /**
         * Opens the back camera. Without it, as before the camera permission is granted, no
         * camera is held.
         */
        void open() {
            if (camera == null) {
                try {
                    camera = Camera.open();
                    previewSize = camera.getParameters().getPreviewSize();
                } catch (RuntimeException e) {
                    // no camera to hold
                }
            }
        }

        void close() {
            if (camera != null) {
                camera.release();
                camera = null;
                previewSize = null;
            }
        }

        /**
         * The display inset on every side by 5% of its shorter side.
         */
        public Rect getFramingRect() {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int padding = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 100;
            return new Rect(padding, padding, metrics.widthPixels - padding, metrics.heightPixels - padding);
        }

        /**
         * The framing rectangle in the camera preview's coordinates, or null while no camera is
         * open. The preview size is read once, when the camera opens, not on every draw.
         */
        public Rect getFramingRectInPreview() {
            if (previewSize == null) {
                return null;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Rect rect = getFramingRect();
            rect.left = rect.left * previewSize.width / metrics.widthPixels;
            rect.right = rect.right * previewSize.width / metrics.widthPixels;
            rect.top = rect.top * previewSize.height / metrics.heightPixels;
            rect.bottom = rect.bottom * previewSize.height / metrics.heightPixels;
            return rect;
        }
    }
}

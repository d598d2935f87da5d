/*
 * Stand-in for QRCodeView of the BGA QR code scanner 1.3.x (cn.bingoogolapple:bga-qrcode-zxing,
 * not served by any registry). Only the members this app calls.
 *
 * The camera is a device, so this view's "camera" is an image file: the system property
 * qrcode.image names a PNG or JPEG that startCamera opens as the preview frame. startSpot decodes
 * that frame for real (ZXingView uses zxing core) on a background thread and reports the text
 * once, on the main thread. No property or an unreadable file is a camera that fails to open.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A scanner view: a camera preview with a scan box, reporting decoded codes to its delegate.
 */
public abstract class QRCodeView extends FrameLayout {

    /**
     * The system property naming the image file that stands in for the camera.
     */
    private static final String IMAGE_PROPERTY = "qrcode.image";

    /**
     * Told about scan results and camera events, always on the main thread.
     */
    public interface Delegate {
        /**
         * A code was decoded; result is its text.
         */
        void onScanQRCodeSuccess(String result);

        /**
         * The camera could not be opened.
         */
        void onScanQRCodeOpenCameraError();

        /**
         * The preview turned dark or light.
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);
    }

    protected Delegate mDelegate;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The opened frame, or null while the camera is closed.
     */
    private volatile Bitmap frame;
    private boolean scanRectShown;
    /**
     * Bumped on every stop, so results of an earlier scan are dropped.
     */
    private int generation;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    /**
     * Sets the delegate told about results and camera errors.
     */
    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Opens the camera: reads the image named by the qrcode.image property as the preview
     * frame. With no property or an unreadable image, the delegate is told the camera failed.
     */
    public void startCamera() {
        Bitmap bitmap = readFrame(System.getProperty(IMAGE_PROPERTY));
        if (bitmap == null) {
            final int current = generation;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (current == generation && mDelegate != null) {
                        mDelegate.onScanQRCodeOpenCameraError();
                    }
                }
            });
            return;
        }
        frame = bitmap;
        preview.setImageBitmap(bitmap);
    }

    /**
     * Reads the image file at path as a bitmap, or null when there is no path or the file is
     * missing or not an image. The bytes are read here and decoded from memory.
     */
    private static Bitmap readFrame(String path) {
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        File file = new File(path.trim());
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Closes the camera and stops scanning; no result is reported after this.
     */
    public void stopCamera() {
        generation++;
        frame = null;
        preview.setImageDrawable(null);
    }

    /**
     * Shows the scan box over the preview.
     */
    public void showScanRect() {
        scanRectShown = true;
        invalidate();
    }

    /**
     * Scans for QR codes only, as this view always does.
     */
    public void changeToScanQRCodeStyle() {
    }

    /**
     * Decodes the current frame on a background thread and reports a found code once, on the
     * main thread. A closed camera or a frame without a code reports nothing.
     */
    public void startSpot() {
        final Bitmap current = frame;
        if (current == null) {
            return;
        }
        final int started = generation;
        Thread decoder = new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = decodeFrame(current);
                if (result == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started == generation && mDelegate != null) {
                            // One result per startSpot, as the scanner stops spotting on success.
                            generation++;
                            mDelegate.onScanQRCodeSuccess(result);
                        }
                    }
                });
            }
        }, "qrcode-decoder");
        decoder.setDaemon(true);
        decoder.start();
    }

    /**
     * Turns the torch on: there is no torch, so nothing happens.
     */
    public void openFlashlight() {
    }

    /**
     * Turns the torch off.
     */
    public void closeFlashlight() {
    }

    /**
     * Releases the camera and forgets the delegate.
     */
    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * Decodes the text of a code in the frame, or null when there is none. Runs off the main
     * thread.
     */
    protected abstract String decodeFrame(Bitmap frame);

    /**
     * Draws the scan box, a centred square of two thirds of the shorter side, over the preview.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!scanRectShown) {
            return;
        }
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, boxPaint);
    }
}

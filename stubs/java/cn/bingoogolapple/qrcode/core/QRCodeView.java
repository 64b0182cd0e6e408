// Stand-in for BGAQRCode's QRCodeView: a camera-preview view; opens the device camera and hands decoded text to its delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike BGAQRCode, which shows the camera preview and decodes its frames itself, this stub opens
 * the camera but decodes nothing; scan results reach the delegate only when onDecoded is called.
 */
public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private Camera camera;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) return;
        try {
            int count = Camera.getNumberOfCameras();
            int chosen = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    chosen = i;
                    break;
                }
            }
            if (chosen < 0 && count > 0) chosen = 0;
            if (chosen < 0) throw new RuntimeException("no camera");
            camera = Camera.open(chosen);
            if (camera == null) throw new RuntimeException("camera not opened");
        } catch (Exception e) {
            camera = null;
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startSpot() {
        spotting = camera != null;
    }

    /**
     * Unlike BGAQRCode, which also shows the scan box, this stub only starts spotting.
     */
    public void startSpotAndShowRect() {
        startSpot();
    }

    private void stopSpot() {
        spotting = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * A decoder result for the current preview. Only taken while spotting; spotting then pauses
     * until the owner calls startSpot again. Returns whether it was handed on.
     */
    public boolean onDecoded(final String text) {
        if (!spotting || text == null || text.isEmpty()) return false;
        spotting = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.onScanQRCodeSuccess(text);
            }
        });
        return true;
    }
}

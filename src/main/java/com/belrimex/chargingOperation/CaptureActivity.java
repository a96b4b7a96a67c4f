/*
 * Opens the back camera, shows its preview on a SurfaceView and runs a ZXing QR reader on each
 * preview frame until one decodes, then routes the text by the caller's "type" extra. The camera
 * and the surface become ready in either order, so hasSurface and the camera field together decide
 * when startPreview runs: whichever arrives second starts it. onResume opens the camera and
 * onPause releases it. If opening fails even after one permission request, the screen shows a
 * toast and closes; once decoded is set, later frames are dropped.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrimex.base.BaseActivity;
import com.belrimex.util.CustomToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * 扫一扫: decodes a QR code from the camera preview and acts on the "type" extra.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private boolean hasSurface = false;
    private Camera camera;
    /**
     * Set once a code has been read, so later frames are ignored.
     */
    private boolean decoded = false;
    /**
     * Allows one permission request per activity instance, so a failure on a later resume goes
     * straight to cameraFailed instead of asking again.
     */
    private boolean permissionAsked = false;
    /**
     * When the caller passes no extra, type is null; every check below has the form
     * "x".equals(type), so null falls through to the toast branch.
     */
    private String type = "";
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        type = getIntent().getStringExtra("type");
        setBack();
        setTitle("扫一扫");
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_capture);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera cannot be connected, which is
            // why the catch treats a failure as a permission question.
            openCamera();
        } catch (RuntimeException e) {
            // The callers start this screen without asking for the camera permission: ask once here.
            if (!permissionAsked) {
                permissionAsked = true;
                requestReadCameraPermissions(new CheckPermListener() {
                    @Override
                    public void superREADPermission() {
                        if (camera == null) {
                            try {
                                openCamera();
                            } catch (RuntimeException e) {
                                cameraFailed();
                            }
                        }
                    }
                });
            } else {
                cameraFailed();
            }
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void cameraFailed() {
        CustomToast.show("无法打开相机");
        finish();
    }

    private void openCamera() {
        // Camera.open returns null on a device without a back camera; throwing sends that case
        // down the same failure path as an open error.
        camera = Camera.open();
        if (camera == null) {
            throw new RuntimeException("no camera");
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The 90 degree rotation only changes how the preview is drawn on screen; the frame bytes
        // handed to the decoder keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(previewCallback);
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            cameraFailed();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The frame callback is cleared before release so no frame reaches a released camera;
            // nulling the field lets onResume open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Each NV21 preview frame is decoded on the spot; frames without a readable code are skipped.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (decoded || data == null) {
                return;
            }
            // The preview size is read from the camera on every frame, and the luminance plane at
            // the start of data is width times height bytes, for example 640 by 480 gives 307200.
            Camera.Size size = cam.getParameters().getPreviewSize();
            String text = decode(data, size.width, size.height);
            if (text != null) {
                decoded = true;
                handleResult(text);
            }
        }
    };

    private String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            // decode throws when it finds no code, so the catch turns every failure, including a
            // frame without a code, into null.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // reset runs in finally so that state from a failed attempt never carries into the
            // next frame.
            reader.reset();
        }
    }

    private void handleResult(String text) {
        Intent intent;
        if ("workorder".equals(type)) {
            intent = new Intent(this, WorkOrderListActivity.class);
            intent.putExtra("sourceCode", text);
            startActivity(intent);
        } else if ("InspectDevice".equals(type)) {
            intent = new Intent();
            intent.putExtra("code", text);
            // For "InspectDevice" the code goes back to the caller under result code 10 instead of
            // starting a screen.
            setResult(10, intent);
        } else if ("InspectInfo".equals(type)) {
            intent = new Intent(this, PileInfoActivity.class);
            intent.putExtra("code", text);
            startActivity(intent);
        } else if ("immediately".equals(type)) {
            intent = new Intent(this, ImmediateChargingActivity.class);
            intent.putExtra("code", text);
            startActivity(intent);
        } else if ("appointment".equals(type)) {
            intent = new Intent(this, ReservationChargingActivity.class);
            intent.putExtra("code", text);
            startActivity(intent);
        } else {
            CustomToast.show(text);
        }
        // Every branch ends here, so the scanner closes after one code whether it started a
        // screen, returned a result or only showed a toast.
        finish();
    }
}

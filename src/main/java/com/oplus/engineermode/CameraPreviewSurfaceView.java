package com.oplus.engineermode;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oplus.engineermode.utils.Log;

import java.io.IOException;

/**
 * Shows the preview of the camera chosen with setDevice while its surface exists: the camera is
 * opened when the surface is created and released when it is destroyed. A camera that cannot be
 * opened leaves the view blank.
 */
@SuppressWarnings("deprecation")
public class CameraPreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreviewSurfaceView";

    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera mCamera;

    public CameraPreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * @param facing Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT; the first camera
     *               facing that way is previewed
     */
    public void setDevice(int facing) {
        mFacing = facing;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == mFacing) {
                try {
                    mCamera = Camera.open(id);
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "camera " + id + " preview failed: " + e.getMessage());
                    releaseCamera();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}

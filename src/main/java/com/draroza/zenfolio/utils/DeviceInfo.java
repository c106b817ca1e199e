package com.draroza.zenfolio.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;

public class DeviceInfo {
	private static final String TAG = DeviceInfo.class.getName();

	/**
	 * Size of the default display in pixels, in its current orientation.
	 */
	public static Point getScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * Picture sizes of the back camera. Returns null when there is no back camera or it cannot be
	 * opened (in use, or no camera permission).
	 */
	public static List<Camera.Size> getSupportedCameraResolutions() {
		Camera camera = null;
		try {
			camera = Camera.open();
			return camera != null ? camera.getParameters().getSupportedPictureSizes() : null;
		} catch (RuntimeException e) {
			Log.w(TAG, "Camera not available: " + e.getMessage());
			return null;
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}
}

package com.galvalio.downloader.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Storage permission: from Android 11 on the app writes its own download folder without it.
 */
public class PermissionHelper {

	public interface PermissionCallback {
		void onPermissionGranted();
		void onPermissionDenied();
	}

	private static final int REQUEST_CODE = 1;
	private static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	// The caller waiting for the answer to the pending request
	private static PermissionCallback pendingCallback;

	public static boolean hasPermission(Context context) {
		// From Android 11 (API 30) the runtime check is skipped.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks at start so that the first download does not have to wait for the answer.
	 */
	public static void requestPermissions(Activity activity) {
		if (!hasPermission(activity)) {
			// No callback is stored here. The answer still reaches onRequestPermissionsResult and
			// is dropped there.
			ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
		}
	}

	/**
	 * @return true when the permission is held; otherwise asks, and the callback gets the answer
	 */
	public static boolean requestPermission(Activity activity, PermissionCallback callback) {
		if (hasPermission(activity)) return true;
		// Only one request waits at a time. A second call before the answer replaces the first
		// callback, which then never hears back.
		pendingCallback = callback;
		ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
		return false;
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
		// The callback is cleared before the request code is checked. An answer carrying another
		// code still discards the waiting callback.
		PermissionCallback callback = pendingCallback;
		pendingCallback = null;
		if (requestCode != REQUEST_CODE || callback == null) return;
		// Empty results, as when the request is cancelled, count as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			callback.onPermissionGranted();
		} else {
			callback.onPermissionDenied();
		}
	}

}

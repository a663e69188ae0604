/*
 * Answers two separate questions: whether the device has any camera, front or back, and whether
 * the runtime camera permission has yet to be granted.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the device has a camera and whether the app still needs the camera permission.
 */
public final class CameraChecker {

    private CameraChecker() {
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean needsCameraPermission(Context context) {
        // True means a permission request is still needed; this only checks and never asks.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED;
    }
}

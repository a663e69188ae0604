package jp.co.quabetor.QuabetorOfficialApp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class CameraChecker {

    private CameraChecker() {
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}

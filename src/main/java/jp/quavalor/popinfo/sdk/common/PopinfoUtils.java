/*
 * Static helpers for the SDK: Android version and target-SDK gates, location and Bluetooth
 * permission checks, resource lookups by name, relative time formatting, icon caching and service
 * start-up. Most gates compare Build.VERSION.SDK_INT, and sometimes the app's targetSdkVersion,
 * against constants from one imported class, and the permission checks call those gates first.
 * Icon display and download share a file name built by toSafeFileName, so a file written by
 * downloadIcon is what loadIcon later finds in the app's private files directory. Service start-up
 * chooses the job-based or the plain service path through the same gate.
 */
package jp.quavalor.popinfo.sdk.common;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.format.DateUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.core.content.PermissionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.quavalor.popinfo.sdk.PopinfoJobService;
import jp.quavalor.popinfo.sdk.PopinfoService;

/**
 * ユーティリティメソッドをまとめたクラスです。
 */
public final class PopinfoUtils {
    /**
     * Looks the name up in this app's own package; getIdentifier returns 0 when no such resource
     * exists, which callers either test for or let fail on use.
     */
    public static int getResourceId(Context context, String name, String type) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Works in four tiers: under one hour gives whole minutes, under 12 hours (43,200,000 ms)
     * gives whole hours, then a calendar-day test gives "today" or "yesterday", and anything older
     * uses a date pattern from resources. For example, a delta of 5,400,000 ms (90 minutes) passes
     * the first test, and integer division by HOUR_IN_MILLIS makes it "1" hour. An item between 12
     * and 24 hours old that still falls on today's date yields the "today" string.
     */
    public static String formatTimeAgo(Context context, long timeMillis) {
        long now = System.currentTimeMillis();
        long delta = now - timeMillis;

        if (delta < DateUtils.HOUR_IN_MILLIS) {
            return String.format(getStringResource(context, "popinfo_mins_ago"), delta / DateUtils.MINUTE_IN_MILLIS);
        }

        if (delta < 43200000L) {
            return String.format(getStringResource(context, "popinfo_hrs_ago"), delta / DateUtils.HOUR_IN_MILLIS);
        }

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date(now));
        int thisYear = calendar.get(Calendar.YEAR);
        int thisMonth = calendar.get(Calendar.MONTH);
        int today = calendar.get(Calendar.DATE);

        calendar.setTime(new Date(timeMillis));
        if (calendar.get(Calendar.YEAR) == thisYear) {
            if (calendar.get(Calendar.MONTH) == thisMonth) {
                if (calendar.get(Calendar.DATE) == today) {
                    return getStringResource(context, "popinfo_today");
                }
            }
        }

        // Moving the timestamp forward one day and comparing again with today's year, month and
        // day is what identifies yesterday. Calendar.add rolls over month and year, so the last
        // day of a month still matches the first day of the next.
        calendar.add(Calendar.DATE, 1);

        if (calendar.get(Calendar.YEAR) == thisYear) {
            if (calendar.get(Calendar.MONTH) == thisMonth) {
                if (calendar.get(Calendar.DATE) == today) {
                    return getStringResource(context, "popinfo_yesterday");
                }
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat(getStringResource(context, "popinfo_date"));
        return sdf.format(timeMillis);
    }

    /**
     * Tries three spellings in order and returns the first that Class.forName can load. With
     * package "com.example.app" and name "Receiver", it tries "com.example.app.Receiver", then
     * "com.example.appReceiver", then "Receiver". A name given as ".Receiver" resolves through the
     * second candidate. Loading also initialises the class, and null comes back when no candidate
     * loads.
     */
    public static String resolveClassName(Context context, String className) {
        if (className == null) {
            return null;
        }

        String[] candidates = new String[]{
                context.getPackageName() + "." + className,
                context.getPackageName() + className,
                className
        };

        for (int i = 0; i < candidates.length; ++i) {
            try {
                Class.forName(candidates[i]);
                return candidates[i];
            } catch (ClassNotFoundException ignored) {
            }
        }

        PLog.e("Specified class name is not found: " + className);

        return null;
    }

    /**
     * The hash input is the prefix, the decimal timestamp and a fixed literal, joined as one
     * string. Equal prefix and timestamp therefore always give the same key.
     */
    public static String buildHashedKey(Context context, String prefix, long timestamp) {
        String key = prefix + timestamp + "popinfo";
        return sha384Hex(key);
    }

    /**
     * Unlike getStringResource, this does not catch a missing resource. An id of 0 makes getString
     * throw Resources.NotFoundException to the caller.
     */
    public static String getFormattedString(Context context, String name, Object... args) {
        return context.getString(getResourceId(context, name, "string"), args);
    }

    /**
     * Bytes are turned into text with the platform default charset. Malformed Base64 is logged and
     * gives null rather than an exception.
     */
    public static String decodeBase64(String value) {
        if (value == null) {
            return null;
        }

        try {
            return new String(Base64.decode(value, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            PLog.e(e);
            return null;
        }
    }

    /**
     * On the job path the intent is passed on unchanged. On the older path the caller's own intent
     * object gets PopinfoService set as its component before startService.
     */
    public static void startPopinfoService(Context context, Intent intent) {
        if (isJobServiceSupported()) {
            PLog.d("start PopinfoJobService");
            PopinfoJobService.enqueueWorkStart(context, intent);
        } else {
            PLog.d("start PopinfoService");
            intent.setClass(context, PopinfoService.class);
            context.startService(intent);
        }
    }

    /**
     * Picks the image source by url. Null shows the default icon, or the app's launcher icon when
     * that drawable is absent (id 0). An empty string shows the no-icon drawable. Any other url
     * shows the cached file if it exists; otherwise it shows a loading drawable and starts an
     * IconLoadTask with the same url and view.
     */
    public static void loadIcon(Context context, ImageView imageView, String url) {
        if (url == null) {
            int iconId = getResourceId(context, "popinfo_default_icon", "drawable");
            int resId = iconId == 0 ? getAppIcon(context) : iconId;
            imageView.setImageResource(resId);
        } else if (url.equals("")) {
            imageView.setImageResource(getResourceId(context, "popinfo_no_icon", "drawable"));
        } else {
            File iconFile = context.getFileStreamPath(toSafeFileName(url));
            if (iconFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getPath());
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(getResourceId(context, "popinfo_loading_icon", "drawable"));
                IconLoadTask task = new IconLoadTask(context, url, imageView);
                task.execute();
            }
        }
    }

    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.K;
    }

    /**
     * Reads only the permissions declared in the manifest, so this reports whether background
     * location is requested, not whether the user granted it. A package lookup failure is logged
     * and treated as false.
     */
    public static boolean hasBackgroundLocationPermission(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions == null) return false;

            for (String permission : permissions) {
                if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            PLog.e(e);
        }
        return false;
    }

    /**
     * The digest of the input plus a fixed suffix is 48 bytes. Only bytes 10 through 29 are kept,
     * giving 20 bytes or 40 lowercase hex characters. getBytes uses the default charset, and null
     * is returned if SHA-384 is unavailable.
     */
    static String sha384Hex(String string) {
        StringBuilder output = new StringBuilder();
        try {
            MessageDigest sha384 = MessageDigest.getInstance("SHA-384");
            byte[] digest = sha384.digest((string + "LATUMAPIC").getBytes());
            for (int i = 10; i < 30; i++) {
                output.append(String.format("%02x", digest[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            PLog.e(e);
            return null;
        }
        return output.toString();
    }

    public static boolean isJobServiceSupported() {
        // JobServiceを使用する端末か
        return Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.p;
    }

    /**
     * On devices below the isSdkSupported threshold this always reports true. Above it, location
     * services must be on and fine location granted, and for apps passing isTargetSdkAtLeastS the
     * BLUETOOTH_SCAN permission is also needed.
     */
    public static boolean hasRequiredPermissions(Context context) {
        // バージョンが対応していなければ無視
        if (!isSdkSupported()) return true;

        // 位置情報が取得できるか
        boolean hasFineLocation = isLocationEnabled(context)
                && PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // ターゲットSDKがBluetoothスキャン権限の対象外なら位置情報のみで判定
        if (!isTargetSdkAtLeastS(context)) {
            return hasFineLocation;
        }

        // 位置情報とBluetoothスキャンの両方ができればOK
        return hasFineLocation && (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * A missing bool resource resolves to id 0, and getBoolean then throws NotFoundException,
     * which is mapped to false.
     */
    public static boolean getBoolResource(Context context, String name) {
        try {
            Resources resources = context.getResources();
            int id = getResourceId(context, name, "bool");
            return resources.getBoolean(id);
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /**
     * A missing string resource returns null, which callers such as formatTimeAgo pass straight to
     * String.format or SimpleDateFormat.
     */
    public static String getStringResource(Context context, String name) {
        try {
            return context.getString(getResourceId(context, name, "string"));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static String toSafeFileName(String string) {
        return string.replaceAll("[:/]", "_");
    }

    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N;
    }

    public static boolean hasFineLocation(Context context) {
        if (!isSdkSupported()) return true;

        return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.s;
    }

    /**
     * Devices passing isAndroidSAndAbove accept coarse location as enough, while older devices
     * require fine location. Below the isSdkSupported threshold it returns true without checking.
     */
    public static boolean hasLocationAccess(Context context) {
        // 位置情報の権限チェック
        if (!isSdkSupported()) return true;

        if (isAndroidSAndAbove()) {
            return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Being static synchronized, it holds the PopinfoUtils class lock, so downloads run one at a
     * time. A caller waiting on an in-flight download of the same url finds the finished file and
     * returns at once. Returns true when the file exists or the whole stream was copied.
     */
    public static synchronized boolean downloadIcon(Context context, String url) {
        // すでにファイルが存在しているようならなにもせず抜ける
        File iconFile = context.getFileStreamPath(toSafeFileName(url));
        if (iconFile.exists()) {
            return true;
        }

        PLog.d("Downloading icon: " + url);

        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        boolean successful = false;

        // Any failure while opening the URL, creating the file or copying is logged. successful
        // then stays false, and the partial file is removed afterwards.
        try {
            URL iconUrl = new URL(url);
            inputStream = iconUrl.openStream();
            outputStream = context.openFileOutput(toSafeFileName(url), Context.MODE_PRIVATE);
            // The stream is copied in 4096-byte chunks until read returns -1, writing only the
            // count read each time.
            byte[] buffer = new byte[4096];
            int length = 0;

            while (-1 != (length = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, length);
            }

            successful = true;
        } catch (Exception e) {
            PLog.e(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    PLog.e(e);
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    PLog.e(e);
                }
            }
        }

        // A cut-off file would pass the exists() check above and never be fetched again.
        if (!successful) {
            context.deleteFile(toSafeFileName(url));
        }
        return successful;
    }

    /**
     * Builds a fresh intent carrying only the action. It has no component on the job path and
     * names PopinfoService on the plain service path.
     */
    public static void startServiceWithAction(Context context, String action) {
        if (isJobServiceSupported()) {
            PLog.d("start PopinfoJobService");
            Intent intent = new Intent();
            intent.setAction(action);
            PopinfoJobService.enqueueWorkStart(context, intent);
        } else {
            PLog.d("start PopinfoService");
            Intent intent = new Intent(context, PopinfoService.class);
            intent.setAction(action);
            context.startService(intent);
        }

    }

    public static boolean isAndroidSAndAbove() {
        return Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.S;
    }

    /**
     * Enabled means at least one of the GPS or network providers is on. A null LocationManager
     * counts as disabled, and devices below the isSdkSupported threshold always count as enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        // 位置情報の取得が有効かの確認
        if (!isSdkSupported()) return true;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static int getAppIcon(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.icon;
    }

    public static boolean isApiLevelSupported() {
        return Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R;
    }

    public static String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        return pm.getApplicationLabel(info).toString();
    }

    /**
     * A failed package lookup yields the literal "UnknownVersion". Otherwise it returns whatever
     * versionName the package reports.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PLog.e(e);
            versionName = "UnknownVersion";
        }

        return versionName;
    }

    /**
     * Falls back to 0 when application info is null, which makes every target-SDK comparison below
     * false.
     */
    public static int getTargetSdkVersion(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        int targetSdkVersion = 0;

        if (appInfo != null) {
            targetSdkVersion = appInfo.targetSdkVersion;
        }
        return targetSdkVersion;
    }

    /**
     * True only when both the device level and the app's target SDK reach the same threshold used
     * by isSdkSupported.
     */
    public static boolean targetsNewerSdk(Context context) {
        // アプリの SDK Target が対象バージョン以降かどうかを調べる
        boolean targetNewerSdk = false;
        if (isSdkSupported()) {
            if (getTargetSdkVersion(context) >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.K) {
                targetNewerSdk = true;
            }
        }
        return targetNewerSdk;
    }

    /**
     * The same pairing of device check and target check as targetsNewerSdk, here against the
     * isSdkVersionSupported threshold. isTargetSdkAtLeastS and isTargetSdkAtLeastR below follow
     * the same pattern with their own thresholds.
     */
    public static boolean isTargetSdkSupported(Context context) {
        // アプリの SDK Target が PopInfo で取り扱えるか
        return isSdkVersionSupported() && getTargetSdkVersion(context) >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.s;
    }

    public static boolean isTargetSdkAtLeastS(Context context) {
        return isAndroidSAndAbove() && getTargetSdkVersion(context) >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.S;
    }

    /**
     * Both the target-SDK gate and the PopInfoSettings iBeacon flag must hold. Because of the
     * short-circuit, the setting is not read when the gate fails.
     */
    public static boolean isLocationFeatureEnabled(Context context) {
        // 位置情報の機能が有効化か
        return isTargetSdkAtLeastS(context) && PopInfoSettings.usesIBeacon(context);
    }

    public static boolean isTargetSdkAtLeastR(Context context) {
        return isApiLevelSupported() && getTargetSdkVersion(context) >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R;
    }

    /**
     * Stores five consent-related flags as true in one pass, including skipping the opt-in dialog.
     * setOptInDefaults below sets only enablement and the push agreement.
     */
    public static void setDefaultAgreements(Context context) {
        PopinfoPreferences.putBoolean(context, "popinfo_agreement_push", true);
        PopinfoPreferences.putBoolean(context, "popinfo_agreement_location", true);
        PopinfoPreferences.putBoolean(context, "popinfo_segment_initialized", true);
        PopinfoPreferences.putBoolean(context, "popinfo_agreement_bluetooth", true);
        PopinfoPreferences.putBoolean(context, "popinfo_optin_dialog_skip", true);
    }

    public static void setOptInDefaults(Context context) {
        PopinfoPreferences.setEnabled(context, true);
        PopinfoPreferences.putBoolean(context, "popinfo_agreement_push", true);
    }

    /**
     * All three must hold: the keyguard is currently restricting input, the lock-screen setting is
     * on, and the stored lock-screen preference flag is set.
     */
    public static boolean shouldShowOnLockScreen(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode()
                && PopInfoSettings.showsOnLockscreen(context)
                && PopinfoPreferences.getFlag(context, "popinfo_show_on_lockscreen_enabled");
    }

    public static boolean canShowOnLockScreen(Context context) {
        return isQOrLater() && shouldShowOnLockScreen(context);
    }

    /**
     * Location is treated as reachable while the app is in the foreground, or when the manifest
     * requests background location.
     */
    public static boolean canAccessLocation(Context context) {
        return ActivityLifecycleTracker.getInstance().isForeground()
                || hasBackgroundLocationPermission(context);
    }

    // Without the WAKE_LOCK permission the service runs its work without holding a wake lock.
    public static boolean isWakeLockDisabled(Context context) {
        return context.checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Reports whether an installed package is in the stopped state by reading its ApplicationInfo
 * flags through Wrappers.packageManager.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.wrappers.Wrappers;

public final class PackageUtil {
    // Whether the package's application flags contain 0x200000 (the stopped state).
    public static boolean isPackageStopped(Context context, String packageName) {
        "com.google.android.gms".equals(packageName);

        try {
            // An unknown package yields false rather than an exception, since
            // NameNotFoundException is caught below.
            int flags = Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags;
            // 0x200000 is bit 21 alone, so flags of 0x200004 give true and flags of 0x4 give
            // false.
            if ((flags & 0x200000) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}

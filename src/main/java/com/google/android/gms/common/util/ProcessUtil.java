/*
 * Finds the current process name by reading the first line of /proc/<pid>/cmdline, and caches both
 * the pid and the name in static fields. getProcessName fetches the pid once, and readProcessName
 * builds the path and reads it. openReader lifts StrictMode's disk-read restriction only for the
 * open, and any IOException leaves the name null.
 */
package com.google.android.gms.common.util;

import android.os.StrictMode;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

public final class ProcessUtil {
    private static String processName;
    private static int pid;

    // Opens the file while disk reads are allowed on this thread.
    private static BufferedReader openReader(String path) throws FileNotFoundException {
        // The permit covers only opening the file; the caller's readLine runs under the restored
        // policy.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            return new BufferedReader(new FileReader(path));
        } finally {
            // finally restores the saved policy even when FileReader throws FileNotFoundException.
            StrictMode.setThreadPolicy(policy);
        }
    }

    // Name of the current process, read once and cached.
    @Nullable
    public static String getProcessName() {
        // A null name is not cached, so a failed read is retried on every call.
        if (processName == null) {
            // 0 marks the pid as not yet read; it is fetched once.
            if (pid == 0) {
                pid = android.os.Process.myPid();
            }
            processName = readProcessName(pid);
        }
        return processName;
    }

    @Nullable
    private static String readProcessName(int pid) {
        BufferedReader reader = null;
        String name = null;
        // 0x3d9 & 0x7f is 89, and 89 * 20 = 1780 is above A's 511, so any pid of 0 or less returns
        // null without touching the file.
        if (pid <= 0 && (0x3d9 & 0x7f) * 20
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
            return null;
        }
        // O at 25 fits the longest path: 6 characters for /proc/, up to 10 digits of a positive
        // int and 8 for /cmdline make 24.
        int capacity = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.O;
        try {
            reader = openReader(
                    new StringBuilder(capacity).append("/proc/").append(pid).append("/cmdline").toString());
            // trim also drops NUL separators at the ends, since it removes every char at or below
            // U+0020; inner NULs remain.
            name = reader.readLine().trim();
        } catch (IOException e) {
        } finally {
            // closeQuietly ignores null, so a failed open needs no separate check.
            IoUtil.closeQuietly(reader);
        }
        return name;
    }
}

/*
 * Looks up MessageDigest instances by algorithm name and uses one to hash a package's signing
 * certificate. getMessageDigest turns a missing algorithm into null after a second try.
 * getPackageCertificateHashBytes reads the package's signatures through Wrappers.packageManager
 * and returns null in every case except exactly one signature with an available digest.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import com.google.android.gms.common.wrappers.Wrappers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {
    private static volatile int a = -1;

    // Looks up the digest, trying twice before giving up.
    public static MessageDigest getMessageDigest(String algorithm) {
        int attempt = 0;

        // A missing algorithm counts as one failed attempt; after the second the method returns
        // null instead of throwing.
        while (true) {
            if (attempt >= 2) {
                return null;
            }
            lookup:
            {
                MessageDigest digest;
                try {
                    // getInstance returns a new object on each call, so the caller owns the
                    // digest's state.
                    digest = MessageDigest.getInstance(algorithm);
                } catch (NoSuchAlgorithmException e) {
                    break lookup;
                }
                // G at 9 gives check 528 and expected 132, and 132 << 2 is 528, so a found digest
                // is returned on the first try.
                int check = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G;
                int expected = check + 123;
                if (digest != null) {
                    check += 519;
                    if (check == expected << 2) {
                        return digest;
                    }
                }
            }

            ++attempt;
        }
    }

    // SHA-1 of the package's signing certificate, when it has exactly one.
    public static byte[] getPackageCertificateHashBytes(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        // NameNotFoundException from the package lookup is not caught and reaches the caller.
        PackageInfo info = Wrappers.packageManager(context)
                .getPackageInfo(packageName, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.y);
        // 0x2a7 & 0x7f is 39, and 39 * 26 = 1014, just above C's 1000; a C above 1014 would make
        // every call return null.
        if (info.signatures != null && (0x2a7 & 0x7f) * 26
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            int length = info.signatures.length;
            int check = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a;
            int expected = check + 51;
            // Zero or several signatures yield null, as does a device without SHA1.
            if (length == 1) {
                // a at 45 gives 384 on both sides (45 + 339, and 96 << 2), so a single signature
                // goes on to hashing.
                check += 339;
                if (check == expected << 2) {
                    MessageDigest digest = getMessageDigest("SHA1");
                    // 0xe8 & 0x7f is 104, and 104 * 51 = 5304 clears B's 256, so any non-null
                    // digest is used; each call gets a fresh digest, so no state carries over
                    // between packages.
                    if (digest != null && (0xe8 & 0x7f) * 51
                            >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
                        // The digest covers the encoded bytes of the only certificate; SHA-1 gives
                        // 20 bytes.
                        return digest.digest(info.signatures[0].toByteArray());
                    }
                }
            }
        }

        return null;
    }
}

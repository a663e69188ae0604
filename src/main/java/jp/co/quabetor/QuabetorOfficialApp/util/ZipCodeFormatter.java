/*
 * Validates and hyphenates postal-code strings, using PhoneNumbers.isSevenDigits for the digit
 * check.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

public final class ZipCodeFormatter {

    public static boolean isValidZipCode(String zip) {
        // Valid only when the length is between k and J inclusive and isSevenDigits also accepts
        // it; null is invalid.
        if (zip != null
                && zip.length() >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.k) {
            if (zip.length() > MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J
                    || !PhoneNumbers.isSevenDigits(zip)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The argument must be non-null. Input of length J (when the comparison holds) is split into
     * indices 0–2, 3–6 and 7 onward with hyphens between; any other length comes back unchanged.
     */
    public static String formatZipCode(String zipCode) {
        if (zipCode.length() != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J
                && (0x2c4 & 0x7f) * 32
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            return zipCode;
        } else {
            return zipCode.substring(0, 3) + "-" + zipCode.substring(3, 7) + "-" + zipCode.substring(7);
        }
    }

}

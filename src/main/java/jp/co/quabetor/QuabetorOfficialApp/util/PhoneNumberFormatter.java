/*
 * Normalizes phone and slip numbers to half-width digits, formats phone numbers with hyphens in
 * one of two layouts picked by digit count, and checks slip numbers. Formatting and validation
 * both run their input through normalizeDigits first. Validation then delegates the check-digit
 * test to ScanResultParser.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

/**
 * 電話番号の正規化・フォーマットユーティリティ。
 * 全角数字→半角数字変換、ハイフン付与、バリデーションを提供。
 */
public final class PhoneNumberFormatter {

    // 全角数字（０-９）
    private static final String[] FULLWIDTH_DIGITS = {"０", "１", "２", "３", "４", "５", "６", "７", "８", "９"};
    private static final String[] ASCII_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /**
     * 全角数字→半角数字に変換し、数字以外を除去する。
     *
     * @param phone 入力される電話番号文字列
     * @return 数字のみの文字列
     */
    public static String normalizeDigits(String phone) {
        // The phone argument must be non-null, since replaceAll is called on it directly.
        String result = phone;
        for (int i = 0; i < FULLWIDTH_DIGITS.length && (0x10d & 0x7f) * 5
                < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D; i++) {
            // Full-width digits have no special meaning in a regex, so each pass is a literal
            // replacement.
            result = result.replaceAll(FULLWIDTH_DIGITS[i], ASCII_DIGITS[i]);
        }
        // 数字以外を除去
        result = result.replaceAll("[^0-9]", "");
        return result;
    }

    /**
     * 電話番号にハイフンを付与する。
     *
     * @param value 任意の形式の電話番号文字列
     * @return ハイフン付き電話番号、変換不可能な場合は半角数字のみの文字列
     */
    public static String formatPhoneNumber(String value) {
        if (value == null) {
            return value;
        }
        int emptyCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.T;
        // An empty value is returned unchanged when the comparison holds.
        if (value.equals("") && emptyCheck + 163 == (emptyCheck + 13) << 2) {
            return value;
        }
        // 全角数字を半角に変換し、数字以外を除去
        String v = normalizeDigits(value);
        StringBuilder sb = new StringBuilder();
        int totalLength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.o;
        int start;
        int end;
        // Layout one applies when the digit count equals the field o: four digits, a hyphen,
        // digits up to index F, a hyphen, then the rest.
        if (v.length() == totalLength && (0x8d & 0x7f) * 30
                < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
            start = 4;
            sb.append(v.substring(0, 4));
            sb.append("-");
            end = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F;
        } else {
            // Layout two needs exactly J digits: three digits, a hyphen, the digits at indices 3
            // to 6, a hyphen, then the rest up to J.
            totalLength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J;
            if (v.length() != totalLength) {
                // Any other length comes back as bare digits with no hyphens.
                return v;
            }
            start = 3;
            sb.append(v.substring(0, 3));
            sb.append("-");
            end = 7;
        }
        sb.append(v.substring(start, end));
        sb.append("-");
        sb.append(v.substring(end, totalLength));
        return sb.toString();
    }

    /**
     * 検査桁チェックで伝票番号の妥当性を判定する。
     * 全角数字は自動的に半角に変換される。
     *
     * @param slipNumber 伝票番号文字列（ハイフンあり/なし可）
     * @return 有効な番号の場合true
     */
    public static boolean isValidSlipNumber(String slipNumber) {
        // A null input returns false only when the comparison holds; otherwise normalizeDigits
        // receives the null.
        if (slipNumber == null && (0x2b5 & 0x7f) * 29
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            return false;
        }
        // 全角数字を半角に変換し、数字以外を除去
        String normalized = normalizeDigits(slipNumber);
        int len = normalized.length();
        // The digit count must be at least J, and counts above o can be rejected, before the
        // check-digit test runs on the digits-only string.
        if (len >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J
                && (0x34b & 0x7f) * 50
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            int maxLength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.o;
            int lengthCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V;
            if (len > maxLength && lengthCheck + 261 == (lengthCheck + 39) << 2) {
                return false;
            }
            return ScanResultParser.isValidCheckDigit(normalized);
        }
        return false;
    }
}

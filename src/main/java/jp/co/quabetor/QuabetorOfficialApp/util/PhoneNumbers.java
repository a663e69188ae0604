/*
 * Formats and checks domestic phone numbers: a seven-character string gets a hyphen after its
 * third character, and a separate check requires a numeric string of exactly seven characters.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

public final class PhoneNumbers {
    /**
     * 国内の電話番号をハイフン付きにフォーマッティングします。
     * <p>
     * <br>7桁の電話番号のみ加工し、それ以外はそのまま返します。
     */
    public static String formatWithHyphen(String plainNumber) {
        // 7桁の電話番号は3桁-4桁に加工する
        if (plainNumber.length() == 7) {
            // For example, "1234567" becomes "123-4567". Only the length is tested, so non-numeric
            // input is split the same way.
            return plainNumber.substring(0, 3) + "-" + plainNumber.substring(3);
        } else {
            return plainNumber;
        }
    }

    /**
     * 電話番号が7桁か判定
     */
    public static boolean isSevenDigits(String plainNumber) {
        if (StringUtils.isNumeric(plainNumber) && plainNumber.length() == 7){
            return true;
        }
        return false;
    }
}

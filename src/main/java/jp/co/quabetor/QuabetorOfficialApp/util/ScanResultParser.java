/*
 * Turns a barcode scan into a ParsedQrData, or null when the input is rejected. parseScanResult
 * sends QR codes to parseUrl and accepts other formats only when their text is all digits.
 * parseUrl splits the text after "/?p=" on hyphens and fills fields in order, returning early as
 * segments run out. isValidCheckDigit separately checks a number whose last digit must equal the
 * rest modulo 7.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.Log;

import com.google.zxing.BarcodeFormat;

import jp.co.quabetor.QuabetorOfficialApp.barcode.b.BarcodeScanResult;
import jp.co.quabetor.QuabetorOfficialApp.f.ParsedQrData;

/** 読み取り結果のパース */
public final class ScanResultParser {
    private static final String TAG = "a";

    /**
     * Private, so the class is only used through its static methods.
     */
    private ScanResultParser() {
    }

    /**
     * 読み取り結果をパースする.
     *
     * @param result バーコード読み取り結果
     * @return nullの場合不正
     */
    public static ParsedQrData parseScanResult(BarcodeScanResult result) {
        String text = result.text;
        // The format is compared as a string against the enum's name, so a QR code never reaches
        // the numeric branch even if its text is all digits.
        if (result.format.equals(BarcodeFormat.QR_CODE.toString())) {
            return parseUrl(text);
        } else if (StringUtils.isNumeric(text)) { // 数字のみの場合直接Codeパース
            ParsedQrData qrData = new ParsedQrData();
            qrData.parseCode(text);
            return qrData;
        }
        return null;
    }

    /**
     * URLからコードを取得しQrData作成.
     *
     * @param urlString URL文字列
     * @return ParsedQRData urlが不正な場合null
     */

    public static ParsedQrData parseUrl(String urlString) {
        // Any text starting with "https" also starts with "http", so the first test alone decides
        // this branch.
        if (urlString.startsWith("http") || urlString.startsWith("https")) {
            // urlがhttpまたはhttpsで始まっていた場合url読み込み
            int i = urlString.indexOf("/?p=");
            if (i == -1) {
                return null;
            }
            String[] query = urlString.substring(i + 4).split("-");
            ParsedQrData qrData = new ParsedQrData();
            // 払い出し用解析情報1
            qrData.first = ParsedQrData.toInt(StringUtils.slice(query[0], 0, 4));
            qrData.second = ParsedQrData.toInt(StringUtils.slice(query[0], 4, 6));
            qrData.third = ParsedQrData.toInt(StringUtils.slice(query[0],
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.k, 6));

            // A URL with only one segment is rejected here, even though first, second and third
            // were already filled.
            if (query.length <= 1) {
                return null;
            }

            // 払い出し用解析情報2が数字か確認
            if (StringUtils.isNumeric(query[1])) {
                qrData.parseCode(query[1]);
            }

            if (query.length <= 2) {
                return qrData;
            }
            // 払い出し用解析情報3
            qrData.fourth = ParsedQrData.toInt(query[2]);

            if (query.length <= 3) {
                return qrData;
            }
            // 払い出し用解析情報4
            qrData.fifth = ParsedQrData.toInt(query[3]);
            return qrData;
        }

        // Httpで始まっていない場合Urlが不正な場合
        // 数値のみ入力された場合それを許可

        if (StringUtils.isNumeric(urlString)) {
            ParsedQrData qrData = new ParsedQrData();
            qrData.parseCode(urlString);
            return qrData;
        }
        return null;
    }

    /**
     * コード妥当性検証.
     *
     * @param code 末尾がチェックデジット(7で割った余り)の番号
     * @return 妥当性チェック結果
     */

    public static boolean isValidCheckDigit(String code) {
        String normalized = StringUtils.normalize(code);
        // Empty input fails here, before substring would be called with index -1.
        if (normalized.length() <= 0) {
            return false;
        }
        try {
            int lastIndex = normalized.length() - 1;
            // Example: "1234" splits into 123 and 4; 123 % 7 is 4, so it passes. Non-digit
            // characters make parsing throw, which is logged and returns false.
            long codeLong = Long.parseLong(code.substring(0, lastIndex));
            long checkDigit = Integer.parseInt(code.charAt(lastIndex) + "");
            long remainder = codeLong % 7L;
            return remainder == checkDigit;
        } catch (NumberFormatException e) {
            Logger.log(Log.WARN, TAG, "Err in parse long.", e);
        }

        return false;
    }
}

/*
 * Holds the result of reading a code; parseCode only stores the whole code as trackingNumber and
 * leaves the int fields at 0.
 */
package jp.co.quabetor.QuabetorOfficialApp.f;

/** 読み取りコードの解析結果 */
public class ParsedQrData {
    /** 払い出し用解析情報1 */
    public int first;
    public int second;
    public int third;
    /** 払い出し用解析情報3, 4 */
    public int fourth;
    public int fifth;
    /** 伝票番号 */
    public String trackingNumber;

    /** 数値でなければ -1 */
    public static int toInt(String value) {
        // Example: "12" gives 12 and "ab" gives -1; null also gives -1, since parseInt throws
        // NumberFormatException for it.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void parseCode(String code) {
        trackingNumber = code;
    }
}

/*
 * A plain pair of the decoded text and the barcode format's name, both public and set by the
 * constructor.
 */
package jp.co.quabetor.QuabetorOfficialApp.barcode.b;

/** バーコード読み取り結果 */
public class BarcodeScanResult {
    public String text;
    /** BarcodeFormat の名前 */
    public String format;

    public BarcodeScanResult(String text, String format) {
        this.text = text;
        this.format = format;
    }
}

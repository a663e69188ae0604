/*
 * Requests barcodeImage with the value parameter and decodes the answer's image element from
 * base64 into a Bitmap result.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import android.graphics.BitmapFactory;
import android.util.Base64;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * The barcode image of a parcel's barcode value; the answer carries it as base64 PNG, the
 * result is the Bitmap.
 */
public class BarcodeRequest extends AppRequest {

    public BarcodeRequest(String barcodeValue) {
        super("barcodeImage", "value", barcodeValue);
    }

    @Override
    public ApiName getType() {
        return ApiName.BARCODE_IMAGE;
    }

    @Override
    protected Object read(XmlNode root) {
        // Any exception here is caught by ApiCall and reported as CONNECTION_ERROR;
        // decodeByteArray returns null for bytes that are not an image.
        byte[] png = Base64.decode(root.findText("image"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}

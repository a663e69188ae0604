/*
 * Checks that the barcode reader returns a slip number only when a decoded number passes its
 * validation: it builds synthetic camera frames from ZXing-encoded barcodes and feeds them through
 * the shadow camera's preview callback.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InquiryBarcodeReaderActivityTest {

    /** A camera preview frame (NV21: luminance plane, then chroma) showing the barcode. */
    private static byte[] frame(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        // NV21 holds a full luminance plane followed by a chroma plane of half that size; for
        // 320×240 that is 76800 + 38400 = 115200 bytes, and the chroma part stays zero.
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set bits of the matrix are bars and become dark (0); the rest become white
                // (255).
                data[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void returnsSlipNumberOnlyOnceACheckDigitIsValid() throws Exception {
        InquiryBarcodeReaderActivity reader =
                Robolectric.buildActivity(InquiryBarcodeReaderActivity.class).setup().get();
        // The preview size is set to match the frame dimensions, so the reader reads the frame
        // bytes with the right width and height.
        Camera.Parameters parameters = reader.camera.getParameters();
        parameters.setPreviewSize(320, 240);
        reader.camera.setParameters(parameters);

        // This number is decoded but rejected, so the reader keeps running.
        shadowOf(reader.camera).invokePreviewCallback(frame("123456789010", BarcodeFormat.CODE_128, 320, 240));
        assertFalse(reader.isFinishing());
        shadowOf(reader.camera).invokePreviewCallback(frame("123456789013", BarcodeFormat.CODE_128, 320, 240));
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("123456789013", shadowOf(reader).getResultIntent().getStringExtra("slip_number"));
    }
}

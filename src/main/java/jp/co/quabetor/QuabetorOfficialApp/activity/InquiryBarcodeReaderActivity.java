/*
 * Runs the camera while the screen is resumed and tries to decode every preview frame. The camera
 * opens in onResume, gets its display when the SurfaceView's surface is created, and is released
 * in onPause. Frames that do not decode, or whose text gives no tracking number with a valid check
 * digit, are dropped, so scanning continues until a frame passes.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.barcode.b.BarcodeScanResult;
import jp.co.quabetor.QuabetorOfficialApp.f.ParsedQrData;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.ScanResultParser;

/**
 * Barcode reader: decodes the camera's preview frames (ZXing) until a slip number with a valid
 * check digit is read, then returns it as "slip_number" with the whole text as "scan_all_text".
 */
public class InquiryBarcodeReaderActivity extends BaseActivity
        implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static native int a(int width);

    /**
     * One reader is shared by all frames and reset after every attempt, so no state from one frame
     * carries into the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    Camera camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquiry_barcode_reader);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        query(R.id.close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() takes the first back-facing camera; frames reach the callback only once
        // surfaceCreated starts the preview.
        camera = Camera.open();
        camera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        // The callback is cleared before release so no frame reaches onPreviewFrame through a
        // released camera; setting the field to null lets the next onResume open a new camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Logger.logError("InquiryBarcodeReaderActivity", "preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive between finish() and onPause; returning here stops a second
        // result from being set.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result;
        try {
            // The whole preview frame, at full width and height with no crop and no mirroring
            // (false), is binarized and decoded.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (NotFoundException e) {
            // NotFoundException means this frame holds no barcode, so the next frame gets tried.
            return;
        } finally {
            reader.reset();
        }
        ParsedQrData parsed = ScanResultParser.parseScanResult(
                new BarcodeScanResult(result.getText(), result.getBarcodeFormat().toString()));
        // A failed parse, a missing tracking number or a bad check digit leaves the screen open
        // for the next frame.
        if (parsed == null || parsed.trackingNumber == null
                || !ScanResultParser.isValidCheckDigit(parsed.trackingNumber)) {
            return;
        }
        Intent scanned = new Intent();
        scanned.putExtra("slip_number", parsed.trackingNumber);
        scanned.putExtra("scan_all_text", result.getText());
        setResult(RESULT_OK, scanned);
        finish();
    }
}

/*
 * Shows the member ID stored in preferences as text and as a QR code. loadKuronekoId reads the
 * encrypted "kuroneko_id" and, only when that is null and the user is logged in, falls back to
 * "login_kuroneko_id". onStart starts the login flow while no ID is present. The QR code is drawn
 * in onWindowFocusChanged, when the image view has its size. It is drawn again when a request code
 * 999 result comes back OK; any other result code for that request closes the screen.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.TextSizeUtil;

public class MobileMembersCardActivity extends BaseActivity {
    private static final String TAG;

    // らくらく会員ID
    private String kuronekoId;

    static {
        TAG = "MobileMembersCardActivity";
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before loadKuronekoId, which writes the ID into one of its views.
        setContentView(R.layout.mobile_members_card);

        // 会員IDを取得して表示する。
        loadKuronekoId();

        query(R.id.close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs after onCreate has called loadKuronekoId and again on each return to the
        // foreground, so null or empty here means neither preference key gave an ID.
        if (kuronekoId == null || kuronekoId.length() <= 0) {
            // 会員IDがない場合はログイン処理をする。
            startLoginActivity();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs both when focus is gained and when it is lost, so the QR code is rebuilt each time.
        // By then the ImageView has its laid-out size, which showQrCode uses for the code's
        // dimensions.
        super.onWindowFocusChanged(hasFocus);

        // らくらく会員IDをQRコードに変換する。
        showQrCode();
        // らくらく会員IDの表示を調整する。
        TextSizeUtil.autoScaleTextSize((TextView) findViewById(R.id.kuroneko_id));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes leave the screen unchanged.
        if (requestCode != 999) {
            return;
        }

        if (resultCode == RESULT_OK) {
            // ログインに成功したので、らくらく会員IDを取得する。
            loadKuronekoId();
            // らくらく会員IDをQRコードに変換する。
            showQrCode();
        } else {
            // ログイン失敗の場合は、この Activity を閉じる。
            finish();
        }
    }

    /**
     * 会員IDを取得して画面に表示する。
     */
    private void loadKuronekoId() {
        // The first key wins. The login key is read only if the first one gives null and
        // isLoggedIn() holds, so an empty string from the first key is kept as is.
        kuronekoId = preferences.readEncryptedString("kuroneko_id", null);
        if (kuronekoId == null) {
            if (isLoggedIn()) {
                // ログイン済みの場合はログイン時の会員IDを読み込む
                kuronekoId = preferences.readEncryptedString("login_kuroneko_id", null);
            }
        }
        // The text view is updated on every load, including the reload after a successful login.
        query(R.id.kuroneko_id).text(kuronekoId);
    }

    /**
     * らくらく会員IDを QR コードに変換して表示する。
     */
    private void showQrCode() {
        if (kuronekoId == null || kuronekoId.length() <= 0) {
            // Without an ID onStart has already sent the user to login.
            return;
        }
        // For example, the ID 12345 is encoded as "[000]12345".
        String kuronekoIdPrint = "[000]" + kuronekoId; // らくらく会員ID(フォーマット：[000]+会員ID)
        ImageView imageView = (ImageView) findViewById(R.id.mobile_members_card);
        com.google.zxing.Writer writer = new QRCodeWriter();
        try {
            Map<EncodeHintType, Object> hintsMap = new Hashtable<EncodeHintType, Object>();
            // Level Q error correction and zero margin; the matrix is requested at the view's
            // current width and height.
            hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
            hintsMap.put(EncodeHintType.MARGIN, 0);

            BitMatrix bitMatrix = writer.encode(kuronekoIdPrint, BarcodeFormat.QR_CODE,
                    imageView.getWidth(), imageView.getHeight(), hintsMap);
            final int width = bitMatrix.getWidth();
            final int height = bitMatrix.getHeight();
            // One ARGB int per matrix cell in row-major order at index y*width+x, so in a matrix
            // 300 wide, cell (5,2) is stored at 605.
            final int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                final int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ?
                            Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            query(R.id.mobile_members_card).image(bitmap);
        } catch (WriterException e) {
            // Only WriterException is caught; on failure the image view keeps whatever it showed
            // before.
            Logger.log(Log.WARN, TAG, "Err in img().", e);
        }
    }
}

package jp.co.quabetor.QuabetorOfficialApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MobileMembersCardActivityTest {

    @Test
    public void cardShowsLoggedInMemberIdAsTextAndQrCode() throws Exception {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.saveEncryptedString("login_session_id", "session-1");
        prefs.saveEncryptedString("login_kuroneko_id", "member01");

        MobileMembersCardActivity card = Robolectric.buildActivity(MobileMembersCardActivity.class)
                .setup().windowFocusChanged(true).get();

        assertEquals("member01", ((TextView) card.findViewById(R.id.kuroneko_id)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.mobile_members_card)).getDrawable())
                .getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals("[000]member01", text);
        assertNull(shadowOf(card).getNextStartedActivity());
    }
}

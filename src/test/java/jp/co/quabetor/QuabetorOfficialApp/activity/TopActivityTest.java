/*
 * Drives the top screen through its footer tabs, dialogs and outgoing intents under Robolectric.
 * Most tests start it through start(), which mimics the version check's hand-off and drains the
 * main looper so the launch dialog is already up. They then click views and read each launched
 * intent with nextStarted, feeding results back with receiveResult to continue flows that wait on
 * another screen. The class has no setUp or tearDown, so tests that need the stub server start it
 * themselves and stop it at the end.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.CustomWebViewActivity;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import stubs.AppRoutes;
import stubs.StartRoutes;
import stubs.StubServer;
import stubs.WebRoutes;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.nextStarted;
import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    /** Starts the top screen as the version check does. */
    static TopActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)
                .putExtra("from_class_name", "VersionCheckActivity");
        TopActivity activity = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
        // Running the queued main-thread work lets posted steps, such as showing the what's-new
        // dialog, finish before the caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * ShadowDialog records the most recently created dialog, so this returns whatever the last
     * step opened, cast to AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void whatsNewShownUntilDontShowAgain() {
        start();
        AlertDialog first = latestDialog();
        assertEquals("What's new", shadowOf(first).getTitle().toString());
        // The positive button closes the dialog for this launch only: the next start shows a new
        // dialog instance, which assertNotSame confirms.
        first.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        start();
        AlertDialog second = latestDialog();
        assertNotSame(first, second);
        // After the negative button, the third start creates no dialog, so the latest dialog is
        // still the second one.
        second.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        start();
        assertSame(second, latestDialog());
    }

    @Test
    public void plainLaunchWithoutExtrasStarts() {
        // Without the from_class_name extra, the screen still starts and still shows the
        // what's-new dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopActivity.class);
        Robolectric.buildActivity(TopActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("What's new", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void eachFooterTabShowsItsPage() {
        TopActivity activity = start();
        int[] tabs = {R.id.footer_members_btn, R.id.footer_invoice_btn, R.id.footer_redelivery_btn,
                R.id.footer_inquiry_btn};
        View[] pages = {activity.membersPage, activity.invoicePage, activity.redeliveryPage, activity.inquiryPage};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            for (View page : pages) {
                // The comparison checks both directions: the clicked tab's page is visible, and
                // each of the other three pages is not.
                assertEquals(page == pages[i], page.getVisibility() == View.VISIBLE);
            }
        }
        activity.findViewById(R.id.footer_other_btn).performClick();
        // The "other" view is separate from the four tab pages, and all of them are hidden while
        // it shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other).getVisibility());
        for (View page : pages) {
            assertNotEquals(View.VISIBLE, page.getVisibility());
        }
        // The back key is consumed (true). It closes the other view and returns to the inquiry
        // page, the tab clicked last in the loop.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, activity.findViewById(R.id.other).getVisibility());
        assertEquals(View.VISIBLE, activity.inquiryPage.getVisibility());
    }

    @Test
    public void membersCardOpensFromTheMembersPage() throws Exception {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.saveEncryptedString("login_session_id", "session-1");
        // The session and member id are saved before start, so the members page opens with a
        // logged-in member.
        prefs.saveEncryptedString("login_kuroneko_id", "member01");
        TopActivity top = start();
        top.findViewById(R.id.footer_members_btn).performClick();
        top.findViewById(R.id.members_card_button).performClick();

        Intent next = nextStarted(top).intent;
        assertEquals(MobileMembersCardActivity.class.getName(), next.getComponent().getClassName());
        // The window focus change is delivered after setup and before the card image is read; the
        // test expects the QR bitmap to be present by then.
        MobileMembersCardActivity card = Robolectric.buildActivity(MobileMembersCardActivity.class, next)
                .setup().windowFocusChanged(true).get();
        assertEquals("member01", ((TextView) card.findViewById(R.id.kuroneko_id)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.mobile_members_card)).getDrawable())
                .getBitmap();
        // The bitmap's pixels are copied into an int array row by row, with the stride equal to
        // the width, as RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing's QR reader decodes the copied pixels; PURE_BARCODE tells it the image holds only
        // the code with no surrounding scene.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The card encodes the member id "member01" with the prefix "[000]".
        assertEquals("[000]member01", text);
    }

    @Test
    public void myPageWithAnExpiredSessionLogsInAgainAndReopensIt() throws Exception {
        StubServer server = StubServer.start();
        AppRoutes.register(server);
        WebRoutes.register(server);
        // The session value "expired" makes the stub reject the my page request, which sends the
        // flow through login.
        new AppPreferences(RuntimeEnvironment.getApplication()).saveEncryptedString("login_session_id", "expired");
        TopActivity top = start();
        top.findViewById(R.id.footer_members_btn).performClick();
        top.findViewById(R.id.members_button).performClick();

        ShadowActivity.IntentForResult myPage = nextStarted(top);
        // The my page opens for a result with request code 9999; the same code must appear again
        // when the page reopens after login.
        assertEquals(9999, myPage.requestCode);
        ActivityController<CustomWebViewActivity> page = Robolectric.buildActivity(CustomWebViewActivity.class, myPage.intent);
        // The calling activity is set before setup so the web activity's result belongs to the top
        // screen.
        shadowOf(page.get()).setCallingActivity(top.getComponentName());
        CustomWebViewActivity web = page.setup().get();
        // The web activity finishes on its own once the stub rejects the session. Robolectric does
        // not route its result, so the test hands the result code and intent to the top screen.
        waitFor(web::isFinishing);
        shadowOf(top).receiveResult(myPage.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        ShadowActivity.IntentForResult login = nextStarted(top);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is told, through this extra, that it was opened because the session
        // expired.
        assertTrue(login.intent.getBooleanExtra("is_session_expired", false));
        shadowOf(top).receiveResult(login.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult again = nextStarted(top);
        assertEquals(9999, again.requestCode);
        // After login returns RESULT_OK, the top screen reopens the page: the "original_url"
        // returned by the web activity comes back as the "key_url" extra.
        assertEquals(shadowOf(web).getResultIntent().getStringExtra("original_url"),
                again.intent.getStringExtra("key_url"));
        StubServer.stop();
    }

    @Test
    public void scanFromTheInquiryPageTracksTheSlip() {
        // Camera permission is granted first so the scan button opens the reader directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TopActivity top = start();
        top.findViewById(R.id.inquiry_scan_button).performClick();

        ShadowActivity.IntentForResult reader = nextStarted(top);
        assertEquals(InquiryBarcodeReaderActivity.class.getName(), reader.intent.getComponent().getClassName());
        // RESULT_OK with a slip_number extra acts as a scanned slip. The top screen starts
        // tracking with it and also copies it into the inquiry number field.
        shadowOf(top).receiveResult(reader.intent, Activity.RESULT_OK,
                new Intent().putExtra("slip_number", "123456789013"));

        Intent tracking = nextStarted(top).intent;
        assertEquals(ParcelTrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("123456789013", tracking.getStringExtra("slip_number"));
        assertEquals("123456789013",
                ((TextView) top.findViewById(R.id.inquiry_number)).getText().toString());
    }

    @Test
    public void guestOpensTheReservationHistoryAsGuestOrAfterLogin() {
        TopActivity top = start();
        top.findViewById(R.id.footer_invoice_btn).performClick();
        top.findViewById(R.id.invoice_history_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button of the history prompt continues as a guest, so the history screen
        // opens straight away.
        latestDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InvoiceIssuanceHistoryActivity.class.getName(),
                nextStarted(top).intent.getComponent().getClassName());

        top.findViewById(R.id.invoice_history_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button goes to login instead. Only after login returns RESULT_OK does the
        // history screen open.
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = nextStarted(top);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(top).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(InvoiceIssuanceHistoryActivity.class.getName(),
                nextStarted(top).intent.getComponent().getClassName());
    }

    @Test
    public void redeliveryCallDialsTheLine() {
        TopActivity top = start();
        top.findViewById(R.id.footer_redelivery_btn).performClick();
        top.findViewById(R.id.redelivery_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the redelivery menu leads to a confirmation dialog titled with the phone
        // number.
        shadowOf(latestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog call = latestDialog();
        assertEquals("050-0000-1234", shadowOf(call).getTitle().toString());
        call.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = nextStarted(top).intent;
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        // The dial URI drops the hyphens: "050-0000-1234" becomes "tel:05000001234", sent with
        // ACTION_VIEW.
        assertEquals("tel:05000001234", dial.getDataString());
        // After the call is started, the redelivery button is no longer selected.
        assertFalse(top.findViewById(R.id.redelivery_button).isSelected());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        StartRoutes.register(StubServer.start());
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // A session opened on the stub for a new member gives logout a live session to end.
        String session = AppRoutes.openSession(new AppRoutes.Member());
        preferences.saveEncryptedString("login_session_id", session);
        TopActivity activity = start();
        activity.findViewById(R.id.login_button).performClick();
        // Logout completes asynchronously; afterwards StartRoutes must have recorded the stored
        // session as logged out.
        waitFor(() -> !activity.isLoggedIn());
        assertFalse(activity.isLoggedIn());
        assertTrue(StartRoutes.loggedOut.containsKey(session));
        StubServer.stop();
    }
}

package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import stubs.AppRoutes;
import stubs.StartRoutes;
import stubs.StubServer;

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
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void whatsNewShownUntilDontShowAgain() {
        start();
        AlertDialog first = latestDialog();
        assertEquals("What's new", shadowOf(first).getTitle().toString());
        first.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        start();
        AlertDialog second = latestDialog();
        assertNotSame(first, second);
        second.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        start();
        assertSame(second, latestDialog());
    }

    @Test
    public void eachFooterTabShowsItsPage() {
        TopActivity activity = start();
        int[] tabs = {R.id.footer_members_btn, R.id.footer_invoice_btn, R.id.footer_redelivery_btn,
                R.id.footer_inquiry_btn};
        View[] pages = {activity.infoView, activity.dialogView, activity.memberView, activity.topMenuView};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            for (View page : pages) {
                assertEquals(page == pages[i], page.getVisibility() == View.VISIBLE);
            }
        }
        activity.findViewById(R.id.footer_other_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other).getVisibility());
        for (View page : pages) {
            assertNotEquals(View.VISIBLE, page.getVisibility());
        }
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, activity.findViewById(R.id.other).getVisibility());
        assertEquals(View.VISIBLE, activity.topMenuView.getVisibility());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        StartRoutes.register(StubServer.start());
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        String session = AppRoutes.openSession(new AppRoutes.Member());
        preferences.saveEncryptedString("login_session_id", session);
        TopActivity activity = start();
        activity.findViewById(R.id.login_button).performClick();
        waitFor(() -> !activity.isLoggedIn());
        assertFalse(activity.isLoggedIn());
        assertTrue(StartRoutes.loggedOut.containsKey(session));
        StubServer.stop();
    }
}

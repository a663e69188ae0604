/*
 * Robolectric tests of the shared screen base classes, run against a stub HTTP server that each
 * test starts and stops. A minimal subclass logs every dialog response as a "key:action:data"
 * string, so the tests can check what the base class posts after a network call or a button press.
 * The tests cover four areas: the customer-info call and its session error, the guide and
 * call-phone dialogs (from both the framework and the AppCompat base), and encrypted session
 * storage, which also decides whether the user is logged in.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import stubs.AppRoutes;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Concrete subclass of BaseActivity that records each dialog response before passing it on, so
     * the base class's handling still runs unchanged.
     */
    public static class Screen extends BaseActivity {
        final List<String> responses = new ArrayList<>();
        boolean customerInfoLoaded;

        @Override
        public boolean onDialogResponse(String key, int action, Object data) {
            // Records in call order; the tests compare either the first entry or the whole list's
            // toString.
            responses.add(key + ":" + action + ":" + data);
            return super.onDialogResponse(key, action, data);
        }

        void loadCustomerInfo() {
            // Under key "customer", the callback only flips the flag, so a failure shows up as a
            // logged response instead.
            getCustomerInfo(() -> customerInfoLoaded = true, "customer");
        }
    }

    public static class CompatScreen extends AppCompatBaseActivity {
    }

    private Screen screen;

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started server with the app routes registered, and tearDown
        // stops it again.
        AppRoutes.register(StubServer.start());
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void customerInfoCallStoresParsedMemberData() throws Exception {
        AppRoutes.Member member = new AppRoutes.Member();
        member.lastName = "Yamada";
        member.firstName = "Hanako";
        member.tel1 = "03";
        member.tel2 = "1234";
        member.tel3 = "5678";
        // The session id comes from the stub server and is stored encrypted, so the call is made
        // as this member.
        screen.preferences.saveEncryptedString("login_session_id", AppRoutes.openSession(member));

        screen.loadCustomerInfo();
        waitFor(() -> screen.customerInfoLoaded);

        assertTrue(screen.responses.toString(), screen.customerInfoLoaded);
        assertEquals("Hanako", screen.preferences.getUserFirstName());
        // The three phone parts "03", "1234" and "5678" are stored joined with no separators.
        assertEquals("0312345678", screen.preferences.getUserTelephone());
        assertFalse(screen.progressDialog != null && screen.progressDialog.isShowing());
    }

    @Test
    public void expiredSessionErrorPostsLoginAction() throws Exception {
        // The stub server never opened this session, so the customer-info call fails with the
        // session error.
        screen.preferences.saveEncryptedString("login_session_id", "unknown-session");

        screen.loadCustomerInfo();
        waitFor(() -> !screen.responses.isEmpty());

        assertFalse(screen.customerInfoLoaded);
        // The error arrives as a response under the call's key, with action 8 and null data, and
        // the success callback never runs.
        assertEquals("customer:8:null", screen.responses.get(0));
    }

    @Test
    public void membersDialogLoginButtonPostsLoginWithData() {
        screen.showGuidDialogWithData("guide", "My parcel", "slip-1");
        // The dialog fragment's commit is posted to the main looper, so it must be idled before
        // the fragment can be found by its "dialog" tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button posts action 8 under the dialog's key, with the slip data passed to
        // showGuidDialogWithData.
        assertEquals("[guide:8:slip-1]", screen.responses.toString());
    }

    @Test
    public void callPhoneDialogYesDialsTheNumber() {
        CompatScreen compat = Robolectric.buildActivity(CompatScreen.class).setup().get();
        compat.showCallPhoneDialog("0120123456");
        shadowOf(Looper.getMainLooper()).idle();

        // The AppCompat base adds its dialog through the support fragment manager, under the same
        // "dialog" tag.
        androidx.fragment.app.DialogFragment fragment = (androidx.fragment.app.DialogFragment)
                compat.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming does not dial straight away; it starts an ACTION_VIEW intent on a tel: URI.
        Intent dial = shadowOf(compat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0120123456", dial.getDataString());
    }

    @Test
    public void encryptedSessionIdRoundTripsAndMeansLoggedIn() {
        assertFalse(screen.isLoggedIn());
        screen.preferences.saveEncryptedString("login_session_id", "session-42");

        assertTrue(screen.isLoggedIn());
        assertEquals("session-42", screen.preferences.readEncryptedString("login_session_id", null));
        // The raw value under the same key in default shared preferences is not the plain id, so
        // the stored form differs from what is read back.
        assertNotEquals("session-42", PreferenceManager.getDefaultSharedPreferences(screen)
                .getString("login_session_id", null));
    }
}

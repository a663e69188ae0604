/*
 * Robolectric tests of two-step login (password, then a mailed one-time code) against stub login
 * and app routes, plus the polling helpers that other screen tests share. The helpers drive the
 * main looper while background calls finish and build the next activity from the intent that was
 * started. Each test starts from one registered user and checks the stored session, the result and
 * the dialogs for a correct code, a wrong code, an unfinished registration and a wrong password.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import stubs.AppRoutes;
import stubs.LoginRoutes;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Rebuilt for each test, after the stub server and the user have been registered.
     */
    private LoginActivity login;
    /**
     * Kept so a test can change the stub user's state before logging in.
     */
    private LoginRoutes.User user;

    @Before
    public void setUp() throws Exception {
        StubServer server = StubServer.start();
        AppRoutes.register(server);
        LoginRoutes.register(server);
        AppRoutes.Member member = new AppRoutes.Member();
        member.lastName = "Yamada";
        member.firstName = "Taro";
        user = LoginRoutes.addUser("member01", "secret-pw", member);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Runs the main looper until done holds, or about five seconds have passed. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus 10 ms of sleep, so it gives up after about five seconds
        // without failing; the caller's assertions report the timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the loop runs anything posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started, past the permission prompts that the SDK's opt-in asks for. */
    public static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // A null result or a non-permission intent ends the loop.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /** Waits for the next screen the activity starts, checks it is the given one and takes it through its start. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign to a local variable.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = nextStarted(from)) != null);
        // Fails the test if a different screen was started.
        assertEquals(screen.getName(), started[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0].intent).setup().get();
    }

    private AlertDialog shownDialog() {
        DialogFragment fragment = (DialogFragment) login.getFragmentManager().findFragmentByTag("dialog");
        // Returns null until the dialog fragment exists, so it can be used as a wait condition.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private void logInWithCode(boolean rightCode) throws InterruptedException {
        ((EditText) login.findViewById(R.id.login_user_id)).setText("member01");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret-pw");
        login.findViewById(R.id.login_button).performClick();
        // The second phase is shown only after the password call succeeds.
        waitFor(() -> login.findViewById(R.id.second_auth_view).getVisibility() == View.VISIBLE);
        String code = LoginRoutes.mailedOnetimePassword("member01");
        ((EditText) login.findViewById(R.id.login_onetime_password))
                .setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.second_auth_login_button).performClick();
        // Waits for either outcome: a dialog is shown or a screen is started.
        waitFor(() -> shownDialog() != null || shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void secondFactorLoginStoresSessionAndMember() throws Exception {
        logInWithCode(true);

        assertTrue(login.isLoggedIn());
        assertEquals("Yamada", login.preferences.getUserLastName());
        assertEquals("member01", login.preferences.readEncryptedString("login_kuroneko_id", null));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(login.getString(R.string.str_login_user_name, "Yamada", "Taro"),
                shadowOf(shownDialog()).getMessage().toString());
    }

    @Test
    public void wrongOnetimePasswordShowsErrorAndStaysLoggedOut() throws Exception {
        logInWithCode(false);

        assertFalse(login.isLoggedIn());
        assertEquals(login.getString(R.string.str_popmsg_secondauth_authwarning),
                shadowOf(shownDialog()).getMessage().toString());
        assertFalse(login.progressDialog != null && login.progressDialog.isShowing());
    }

    @Test
    public void unfinishedRegistrationOpensWebRegistrationWithoutSession() throws Exception {
        // With registration status "3", login opens the web registration page instead of
        // completing the session.
        user.registStatus = "3";
        logInWithCode(true);

        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(ApiConstants.ApiName.LOGIN_WEB_REGIST_PAGE.ordinal(), web.getIntExtra("api_type", -1));
        assertTrue(web.getBooleanExtra("temp_session", false));
        // A temporary session id is passed to the web page as "mypagesession", while no login
        // session is stored.
        assertFalse(web.getBundleExtra("other_params").getString("mypagesession").isEmpty());
        assertFalse(login.isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsLoginErrorAndStaysOnFirstPhase() throws Exception {
        ((EditText) login.findViewById(R.id.login_user_id)).setText("member01");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong-pw");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shownDialog() != null);

        assertEquals(login.getString(R.string.str_popmsg_loginwarning), shadowOf(shownDialog()).getMessage().toString());
        // After a failed password the second phase stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.second_auth_view).getVisibility());
        assertFalse(login.progressDialog != null && login.progressDialog.isShowing());
    }
}

/*
 * Robolectric tests drive the web view screen against a local stub server that serves the app and
 * web routes. setUp starts that server, registers both route sets and keeps the application
 * context, and tearDown stops the server again. Each test reaches My page through the top screen's
 * members tab and builds the web activity from the intent the top screen started. One test covers
 * a page that cannot connect and loads only after the reload dialog's retry; the other covers an
 * expired session, which either opens login or returns result 9 to a caller that is waiting for a
 * result.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity.web;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.nextStarted;
import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;


import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.TopActivity;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import stubs.AppRoutes;
import stubs.StubServer;
import stubs.WebRoutes;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AppRoutes.register(server);
        WebRoutes.register(server);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The top screen as the version check starts it; My page from its members tab. */
    private Intent myPageFromTheTopScreen() {
        Intent intent = new Intent(context, TopActivity.class).putExtra("from_class_name", "VersionCheckActivity");
        TopActivity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
        top.findViewById(R.id.footer_members_btn).performClick();
        top.findViewById(R.id.members_button).performClick();
        // nextStarted gives the intent the top screen started when the members button was clicked.
        return nextStarted(top).intent;
    }

    /**
     * Returns null while no fragment tagged "dialog" has been added yet, which lets waitFor poll
     * it until the asynchronous error dialog shows up.
     */
    private static AlertDialog dialog(CustomWebViewActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    @Test
    public void myPageThatCannotConnectIsLoadedByTheRetry() throws Exception {
        AppRoutes.Member member = new AppRoutes.Member();
        member.lastName = "Yamada";
        new AppPreferences(context).saveEncryptedString("login_session_id", AppRoutes.openSession(member));
        Intent myPage = myPageFromTheTopScreen();
        // With the stub stopped and the server property aimed at a port with nothing listening,
        // the first page request fails to connect and the reload dialog is raised.
        StubServer.stop();
        System.setProperty(StubServer.SERVER_PROPERTY, "http://127.0.0.1:1");

        CustomWebViewActivity activity = Robolectric.buildActivity(CustomWebViewActivity.class, myPage).setup().get();
        waitFor(() -> dialog(activity) != null);
        assertEquals(context.getString(R.string.str_poptitle_transfer_reload),
                shadowOf(dialog(activity)).getMessage().toString());

        // Calling setUp again starts a fresh stub with its routes before the retry is clicked, so
        // the retry can load; it also replaces server, whose url() the baseUrl assertion then
        // reads.
        setUp();
        dialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);

        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        assertEquals(server.url() + "/smp_api/page/myPage", page.baseUrl);
        // The member's last name in the page body shows that the retried request carried the
        // session saved above.
        assertTrue(page.data, page.data.contains("Yamada"));
        assertEquals("My page", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void expiredSessionLogsInAgainOrGoesBackWithResult9ToAWaitingCaller() throws Exception {
        new AppPreferences(context).saveEncryptedString("login_session_id", "expired");
        CustomWebViewActivity myPage = Robolectric.buildActivity(CustomWebViewActivity.class,
                myPageFromTheTopScreen()).setup().get();
        // A one-element array lets the lambda store the started intent, because locals captured by
        // a lambda must be effectively final.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = nextStarted(myPage)) != null);
        Intent login = started[0].intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("is_session_expired", false));
        // Login is opened over My page, which stays open behind it instead of finishing.
        assertFalse(myPage.isFinishing());

        ActivityController<CustomWebViewActivity> controller = Robolectric.buildActivity(CustomWebViewActivity.class,
                WebViewIntents.noticeSettingIntent(context, "2"));
        // The calling activity is set before setup, so from its first lifecycle call the screen
        // sees a caller waiting for a result and finishes instead of opening login.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(context, TopActivity.class));
        CustomWebViewActivity activity = controller.setup().get();
        waitFor(activity::isFinishing);

        assertEquals(9, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(ApiConstants.ApiName.NOTICE_SETTING,
                WebErrorParser.parse(result).apiName);
        // The original URL keeps the fixed host and the noticeKbn value of "2" passed to
        // noticeSettingIntent; it is not server.url().
        assertEquals("https://smp-api.delivery.example/smp_api/page/noticeSetting?noticeKbn=2",
                result.getStringExtra("original_url"));
    }
}

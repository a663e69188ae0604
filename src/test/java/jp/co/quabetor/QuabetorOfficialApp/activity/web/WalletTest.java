/*
 * Exercises the wallet web page and the link dialog in front of it, against WebRoutes on the stub
 * server. Wallets are keyed by this install's terminal id, so tests add an entry to
 * WebRoutes.WALLETS before opening the page, and tearDown clears it. The page asks the app for
 * work through URLs that the WebViewClient intercepts. The app replies by evaluating a javascript
 * result call, so tests read the last evaluated script. open keeps the controller in a field so
 * tearDown can close the page.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity.web;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.nextStarted;
import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.NyanPayDialogActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.TopActivity;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import jp.co.quabetor.QuabetorOfficialApp.util.AuthToken;
import jp.co.quabetor.QuabetorOfficialApp.web.bridge.WebBridge;
import stubs.StubServer;
import stubs.WebRoutes;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private Context context;
    private ActivityController<NyanPayWebViewActivity> wallet;

    @Before
    public void setUp() throws Exception {
        WebRoutes.register(StubServer.start());
        context = RuntimeEnvironment.getApplication();
        // The request manager is obtained with the application context before any test reads the
        // terminal id through it.
        RequestManager.getInstance(context);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        WebRoutes.WALLETS.clear();
        // The wallet page closes, so the next test finds none open.
        if (wallet != null) {
            // The activity is taken through pause, stop and destroy in lifecycle order.
            wallet.pause().stop().destroy();
        }
    }

    private NyanPayWebViewActivity open(Intent intent) {
        // Assigning the field before returning is what lets tearDown close this page even if the
        // test fails.
        wallet = Robolectric.buildActivity(NyanPayWebViewActivity.class, intent).setup();
        return wallet.get();
    }

    /** This install's terminal id, as the app sends it. */
    private String terminalId() {
        return RequestManager.getInstance(context).getTerminalId();
    }

    @Test
    public void walletLinkWithTheTopScreenOpenOpensThisDevicesWallet() throws Exception {
        Intent start = new Intent(context, TopActivity.class).putExtra("from_class_name", "VersionCheckActivity");
        TopActivity top = Robolectric.buildActivity(TopActivity.class, start).setup().get();
        // A balance of 1200 is stored under this device's terminal id, so the page for this device
        // shows it.
        WebRoutes.WALLETS.put(terminalId(), 1200);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kuronekoyamatoofficialapp://wallet?p1=wmz&page=history"));
        ActivityController<NyanPayDialogActivity> controller = Robolectric.buildActivity(NyanPayDialogActivity.class, link);
        // Marking the dialog as not the task root means another screen of the app lies beneath it,
        // so applying hands the link to the open top screen rather than to the start screen.
        shadowOf(controller.get()).setIsTaskRoot(false);
        NyanPayDialogActivity dialog = controller.setup().get();
        dialog.findViewById(R.id.apply_button).performClick();
        assertTrue(dialog.isFinishing());

        // The top screen starts the wallet page; the test builds it by hand from that intent.
        Intent started = nextStarted(top).intent;
        NyanPayWebViewActivity activity = open(started);
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        String page = web.getLastLoadDataWithBaseURL().data;
        // The page data must contain both the balance and the link's "page=history" query; the
        // page text is the failure message.
        assertTrue(page, page.contains("Balance: 1200") && page.contains("page=history"));
    }

    @Test
    public void terminalWithoutWalletResetsThePolicyAndCloses() throws Exception {
        AppPreferences preferences = new AppPreferences(context);
        // Policy flag "1" is saved and no wallet exists for this terminal. The page shows the
        // not-found message, and confirming it resets the flag to "0" and finishes the activity.
        preferences.saveEncryptedString("nyan_pay_policy_flg", "1");
        NyanPayWebViewActivity activity = open(NyanPayWebViewActivity.createIntent(context, null));
        waitFor(() -> dialog(activity) != null);

        assertEquals(context.getString(R.string.nyan_pay_error_alternative_id_not_found_msg),
                ((TextView) dialog(activity).findViewById(android.R.id.message)).getText().toString());
        dialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("0", preferences.readEncryptedString("nyan_pay_policy_flg", null));
    }

    @Test
    public void storageCommandsKeepTheDeviceTokenAndAnswerThePage() throws Exception {
        WebRoutes.WALLETS.put(terminalId(), 0);
        NyanPayWebViewActivity activity = open(NyanPayWebViewActivity.createIntent(context, null));
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);

        // "wmz:strgInfRgs?p1=4711" stores p1 as the device token. Returning true means the WebView
        // does not load the URL itself, and the page is answered with result "1".
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, request("wmz:strgInfRgs?p1=4711")));
        assertEquals("4711", AuthToken.load(context).getDeviceToken());
        assertEquals("javascript:strgInfRgsRsl(\"1\");", web.getLastEvaluatedJavascript());

        // The delete command removes the token, so load then returns null, and the page gets its
        // own result call.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, request("wmz:strgInfDlt"));
        assertNull(AuthToken.load(context).getDeviceToken());
        assertEquals("javascript:strgInfDltRsl(\"1\");", web.getLastEvaluatedJavascript());
    }

    @Test
    public void biometricRegisterKeepsTheTokenUntilThePageDeletesIt() throws Exception {
        WebRoutes.WALLETS.put(terminalId(), 0);
        NyanPayWebViewActivity activity = open(NyanPayWebViewActivity.createIntent(context, null));
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);

        // The biometric callback is invoked directly with token "2024" and a null result, since no
        // real prompt runs. The token is saved and the page gets bmtInfRgsRsl.
        new WebBridge.RegisterCallback(new WebBridge(activity, webView), "2024").onAuthenticationSucceeded(null);
        assertEquals("2024", AuthToken.load(context).getAuthToken());
        assertEquals("javascript:bmtInfRgsRsl(\"1\");", web.getLastEvaluatedJavascript());

        web.getWebViewClient().shouldOverrideUrlLoading(webView, request("wmz:bmtInfDlt"));
        assertNull(AuthToken.load(context).getAuthToken());
        assertEquals("javascript:bmtInfDltRsl(\"1\");", web.getLastEvaluatedJavascript());
    }

    @Test
    public void walletLinkOnAColdStartGoesThroughTheStartScreenWithItsQuery() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kuronekoyamatoofficialapp://wallet?p1=wmz&page=history"));
        // Here the dialog is the task root, so it starts the start screen and then finishes,
        // instead of passing the link to a top screen.
        NyanPayDialogActivity activity = Robolectric.buildActivity(NyanPayDialogActivity.class, link).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(context.getPackageName() + ".activity.SplashActivity", started.getComponent().getClassName());
        // Only the query after "?" is forwarded, without the p1 parameter.
        assertEquals("page=history", NyanPayWebViewActivity.getQueryParams(started));
        assertTrue(activity.isFinishing());

        // The start screen hands the extras on to the top screen, which opens the wallet page.
        Intent top = new Intent(context, TopActivity.class).putExtras(started).putExtra("ignore_information", true);
        // The start screen's extras are copied onto a top screen intent with ignore_information
        // set, and the top screen must start the wallet page with the same query.
        TopActivity topActivity = Robolectric.buildActivity(TopActivity.class, top).setup().get();
        Intent wallet = nextStarted(topActivity).intent;
        assertEquals(NyanPayWebViewActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("page=history", NyanPayWebViewActivity.getQueryParams(wallet));
    }

    /**
     * The dialog fragment lives in the support fragment manager under the tag "dialog". The method
     * returns null until the page adds it, which is why tests wait on it.
     */
    static AlertDialog dialog(NyanPayWebViewActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * A minimal request object: a main-frame GET with a user gesture, no redirect and null
     * headers; only getUrl carries test data.
     */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}

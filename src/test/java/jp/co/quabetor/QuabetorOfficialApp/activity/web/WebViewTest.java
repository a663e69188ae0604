package jp.co.quabetor.QuabetorOfficialApp.activity.web;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.shadows.ShadowWebView;


import jp.co.quabetor.QuabetorOfficialApp.R;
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

    @Test
    public void myPageIsLoadedFromTheStandInForTheMember() throws Exception {
        AppRoutes.Member member = new AppRoutes.Member();
        member.lastName = "Yamada";
        new AppPreferences(context).saveEncryptedString("login_session_id", AppRoutes.openSession(member));

        CustomWebViewActivity activity = Robolectric.buildActivity(CustomWebViewActivity.class,
                WebViewIntents.myPageIntent(context)).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);

        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        assertEquals(server.url() + "/smp_api/page/myPage", page.baseUrl);
        assertTrue(page.data, page.data.contains("Yamada"));
        assertEquals("My page", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void expiredSessionReturnsResult9WithThePage() throws Exception {
        new AppPreferences(context).saveEncryptedString("login_session_id", "expired");
        Intent intent = WebViewIntents.noticeSettingIntent(context, "2");

        CustomWebViewActivity activity = Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
        waitFor(activity::isFinishing);

        assertEquals(9, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(ApiConstants.ApiName.NOTICE_SETTING,
                WebErrorParser.parse(result).apiName);
        assertEquals("https://smp-api.delivery.example/smp_api/page/noticeSetting?noticeKbn=2",
                result.getStringExtra("original_url"));
    }
}

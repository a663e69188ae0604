/*
 * Hosts a WebView page whose HTML comes from an API call built from the query string in the
 * launching intent. After each error-free load it injects scripts that rewrite links and report
 * page attributes back by navigating to custom-scheme URLs, which shouldOverrideUrlLoading
 * intercepts alongside biometric and storage commands, phone, barcode, copy and external-browser
 * links. Login, child web pages and the barcode reader run through activity-result launchers. The
 * fields pendingUrl, fallbackUrl, pendingOriginalUrl and reloadPending carry a deferred page
 * across the login round trip until onLoginResult consumes them. A static weak reference to the
 * live instance lets other screens reload its page.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.AppCompatBaseActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.InquiryBarcodeReaderActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.ParcelDetailActivity;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.f.ParsedQrData;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiErrorResponse;
import jp.co.quabetor.QuabetorOfficialApp.response.Response;
import jp.co.quabetor.QuabetorOfficialApp.response.request.NyanPayPageRequest;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import jp.co.quabetor.QuabetorOfficialApp.util.AuthToken;
import jp.co.quabetor.QuabetorOfficialApp.util.CameraChecker;
import jp.co.quabetor.QuabetorOfficialApp.util.DeviceInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.ExternalLinks;
import jp.co.quabetor.QuabetorOfficialApp.util.InstanceStateStore;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.util.ScanResultParser;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.WebViewConfigurator;
import jp.co.quabetor.QuabetorOfficialApp.webview.ParsedUrl;
import jp.co.quabetor.QuabetorOfficialApp.web.bridge.WebBridge;

/**
 * Suppresses the lint warning about enabling JavaScript, which every injected script and the
 * AndoroidJs bridge rely on.
 */
@SuppressLint("SetJavaScriptEnabled")
public class NyanPayWebViewActivity extends AppCompatBaseActivity {

    static final String TAG = "NyanPayWebViewActivity";

    /**
     * Intent extra key for the query string that loadPageData sends with each page request;
     * overwriting it changes what the next load or retry fetches.
     */
    private static final String EXTRA_QUERY_PARAMS = "BUNDLE_KEY_QUERY_PARAMS";

    /**
     * progressLayout is shown during the API fetch and page loads. dummyBackground covers the
     * WebView after an error and is hidden once a page finishes without one.
     */
    LinearLayout progressLayout;
    private View dummyBackground;

    WebView webView;
    /**
     * Set true only when the bare site URL is intercepted just before finishing, and never reset;
     * from then on onPageStarted shows no spinner and onPageFinished injects nothing.
     */
    private boolean hasPendingLoad = false;

    /**
     * Id taken from a "bcr:" link, for example "bcr:slipInput" gives "slipInput"; it is handed
     * back to the page's setBcrResult together with the scanned value.
     */
    String barcodeTargetId = "";
    /**
     * Zero means no error. WebView errors, failed page responses and failed API calls set it, and
     * nothing in this class sets it back to zero, so page-load handling stays disabled after the
     * first error.
     */
    private int errorCode = 0;
    /**
     * Exposed to page scripts as window.AndoroidJs in onCreate.
     */
    private NyanPayWebViewActivity.JavascriptBridge bridge = new NyanPayWebViewActivity.JavascriptBridge();
    /**
     * Stays null until the page reports a digits-only count; onPause stores it under "info_count"
     * and clears it again.
     */
    private Integer unreadCount = null;

    /**
     * pendingUrl and fallbackUrl come from a RequireLogin request: after login the first is loaded
     * with fresh session values, and after a cancelled login the second is loaded.
     */
    String pendingUrl = null;
    String fallbackUrl = null;
    /**
     * pendingOriginalUrl is a page deferred by the modal login dialog or by a child page whose
     * session expired. reloadPending says whether that page is still opened if login does not
     * succeed.
     */
    String pendingOriginalUrl = null;
    boolean reloadPending = false;

    /**
     * Non-null only while the page API call runs; both callbacks set it back to null, and
     * onDestroy cancels it if it is still running.
     */
    protected ApiCall dataLoader = null;

    // the wallet page on screen, if any
    private static WeakReference<NyanPayWebViewActivity> active = new WeakReference<>(null);

    final class JavascriptBridge {
        private JavascriptBridge() {
        }

        @JavascriptInterface
        public final void setUnreadInformationCount(String cnt) {
            // Only a digits-only value is taken: "12" gives 12, while null, "" or "-1" leave the
            // previous count in place. More than ten digits, such as "99999999999", pass the
            // pattern but make parseInt throw.
            if (cnt != null && cnt.matches("[0-9]+")) {
                unreadCount = Integer.parseInt(cnt);
            }
        }

        @JavascriptInterface
        public final String makeMordalMarkString(String loginRequest, String serviceName) {
            String uniqueStringData[] = {loginRequest, Uri.encode(serviceName)};
            String mark = "*AndroidAppMark:" + "modal";
            for (int i = 0; i < uniqueStringData.length; i++) {
                mark += ":" + uniqueStringData[i];
            }
            return mark;
        }
    }

    /**
     * The query string is stored under EXTRA_QUERY_PARAMS and sent unchanged with the page request
     * when the activity is created.
     */
    public static Intent createIntent(Context caller, String queryParams) {
        Intent intent = new Intent(caller, NyanPayWebViewActivity.class);
        intent.putExtra(EXTRA_QUERY_PARAMS, queryParams);
        return intent;
    }

    /**
     * True from onCreate until onDestroy clears the reference, or until the instance is
     * garbage-collected.
     */
    public static boolean isActive() {
        return active.get() != null;
    }

    /** The open wallet page loads the page for the query of a wallet link. */
    public static void reload_After_Leave_Activity(String queryParams) {
        NyanPayWebViewActivity activity = active.get();
        if (activity != null) {
            // Writing into the activity's own intent keeps the new query for later retries through
            // loadPageData, such as the retry button of the first-page error dialog.
            activity.getIntent().putExtra(EXTRA_QUERY_PARAMS, queryParams);
            activity.loadPageData();
        }
    }

    public static String getQueryParams(Intent intent) {
        return intent.getStringExtra(EXTRA_QUERY_PARAMS);
    }

    // Fills the terminal, session and token placeholders of a page URL
    private static String replacePlaceholders(AppPreferences preferences, String url) {
        // A null URL becomes "". Each placeholder takes the URI-encoded stored value, and a
        // missing preference yields "", so the placeholder simply disappears. The terminal type is
        // always a fixed literal.
        if (url == null) {
            return "";
        }
        return url.replace("${terminalId}", Uri.encode(preferences.readEncryptedString("terminal_id", "")))
                .replace("${mypagesession}", Uri.encode(preferences.readEncryptedString("login_session_id", "")))
                .replace("${tokenId}", Uri.encode(preferences.readEncryptedString("login_token_id", "")))
                .replace("${terminalType}", "02");
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the slide-up close animation replaces the default exit
        // transition.
        this.overridePendingTransition(R.anim.slide_up_close_enter, R.anim.slide_up_close_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nyan_pay_webview);

        // The header back button asks for confirmation the same way the hardware back key does in
        // onKeyDown.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseConfirm();
            }
        });

        // onSaveInstanceState stores this instance's hash. A recreated activity passes the old
        // hash (null on a fresh start) with its own to InstanceStateStore, and onPause releases
        // the hash when finishing.
        Integer hash = savedInstanceState != null && savedInstanceState.containsKey("hashCode") ? savedInstanceState.getInt("hashCode") : null;
        InstanceStateStore.restore(hash, this.hashCode());

        progressLayout = findViewById(R.id.progress);
        dummyBackground = findViewById(R.id.dummy_bg);
        webView = findViewById(R.id.webview);
        // The order matters: webView must be assigned before new WebClient(), because WebClient's
        // authHandler field captures webView when it is built.
        WebViewConfigurator.configureWebSettings(this, webView);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The interface name must match the window.AndoroidJs calls inside the injected scripts.
        webView.addJavascriptInterface(bridge, "AndoroidJs");
        // Registered before the page load starts, so reload_After_Leave_Activity can reach this
        // instance while it is alive.
        active = new WeakReference<>(this);

        loadPageData();
    }

    @Override
    public void onDestroy() {
        // Cancels an unfinished page request so its callbacks do not run against a destroyed
        // activity.
        if (dataLoader != null) {
            dataLoader.cancel();
        }
        // Clears only if this instance is still the registered one; a newer instance that
        // registered itself first keeps its reference.
        if (active.get() == this) {
            active.clear();
        }
        super.onDestroy();
    }

    static void setTitleText(NyanPayWebViewActivity activity, String title) {
        TextView titleView = (TextView) activity.findViewById(R.id.title);
        // A null title leaves the header unchanged, and a title starting with "https" blanks it
        // instead of being shown.
        if (title != null) {
            if (title.startsWith("https")) {
                titleView.setText("");
                return;
            }
            titleView.setText(title);
        }
    }

    private void requestShowDialog(ParsedUrl parsedUrl) {
        String url = parsedUrl.url;
        String[] params = parsedUrl.markParams;
        // Missing mark fields default to "". The service name comes back URL-decoded, reversing
        // the Uri.encode in makeMordalMarkString.
        String loginRequest = params.length > 0 ? params[0] : "";
        String serviceName = "";
        if (params.length > 1) {
            serviceName = Uri.decode(params[1]);
        }
        // Logged-in users, and any login mode other than "required" or "recommend", skip the
        // dialogs and open the page at once.
        if (!isLoggedIn()) {
            if ("required".equals(loginRequest)) {
                DialogData dialogData = new DialogData();
                dialogData.setId("dialogIdOpenNewCWV");
                dialogData.setTitle(getString(R.string.str_kuroneko_members));
                dialogData.setMessage(getString(R.string.str_popmsg_need_login));
                dialogData.setPositiveButtonText(getString(R.string.str_login_newcreate));
                dialogData.setPositiveButtonType(8);
                dialogData.setNegativeButtonText(getString(R.string.str_close));
                // The URL and login mode ride along as userData so onDialogResponse can defer the
                // page across login. This dialog has no negative type, so closing it opens
                // nothing.
                dialogData.setUserData(new String[]{url, "required"});
                presentDialog(dialogData);
                return;
            }
            if ("recommend".equals(loginRequest)) {
                DialogData dialogData = new DialogData();
                dialogData.setId("dialogIdOpenNewCWV");
                dialogData.setTitle(getString(R.string.str_kuroneko_members));
                dialogData.setMessage(getString(R.string.str_popmsg_members_guid_param, serviceName));
                dialogData.setPositiveButtonText(getString(R.string.str_login_newcreate));
                dialogData.setPositiveButtonType(8);
                dialogData.setNegativeButtonText(getString(R.string.str_as_guest));
                // Negative type 9 lets the guest open the page directly through onDialogResponse.
                dialogData.setNegativeButtonType(9);
                dialogData.setUserData(new String[]{url, "recommend"});
                presentDialog(dialogData);
                return;
            }
        }
        openWebPage(url);
    }

    final class WebClient extends WebViewClient {
        /**
         * Built together with the WebClient in onCreate, so it holds the already-assigned webView
         * that results are posted back to.
         */
        private final WebBridge authHandler = new WebBridge(NyanPayWebViewActivity.this, webView);

        public WebClient() {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // No spinner once an error has been recorded or the page is closing.
            if (errorCode != 0) {
                return;
            }
            if (hasPendingLoad) {
                return;
            }
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the spinner 100 ms later on the UI thread's Handler, whatever the outcome of
            // the load.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                }
            }, 100L);

            // Link rewriting and attribute reporting run only after an error-free load that is not
            // part of closing.
            if (errorCode == 0) {
                dummyBackground.setVisibility(View.GONE);
                if (!hasPendingLoad) {
                    String key = "requireLogin";
                    // This script scans every div#quabetorOfficialApp for the three
                    // attributes. If any is non-empty, it navigates to a RequireLogin URL that
                    // shouldOverrideUrlLoading intercepts. Values are written as-is, and the Java
                    // side runs Uri.decode on each key and value.
                    String scriptTemplate = "var key, params = [], div, key;" +
                            "var requireLogin = false;" +
                            "var keys = ['" + key + "', 'data-location', 'data-return-location'];" +
                            "var divs = document.querySelectorAll('div#quabetorOfficialApp');" +
                            "if (divs) {" +
                            "  for (var i = 0; i < divs.length; i++) {" +
                            "    div = divs[i];" +
                            "    if (!div) continue;" +
                            "    for (var n in keys) {" +
                            "      key = keys[n];" +
                            "      var attr = div.getAttribute(key);" +
                            "      if (attr && attr.length > 0) {" +
                            "        params.push(key + '===' + div.getAttribute(key));" +
                            "        requireLogin = true;" +
                            "      }" +
                            "    }" +
                            "  }" +
                            "  if (params.length > 0 && requireLogin) {" +
                            "    document.location.href = 'kuronekoyamatoofficialapp:RequireLogin:' + params.join('&&&');" +
                            "  }" +
                            "}";
                    Logger.log(Log.DEBUG, TAG, "js: " + scriptTemplate, null);
                    // Navigation to the RequireLogin URL happens inside the page, so it reaches
                    // shouldOverrideUrlLoading like any other link.
                    WebViewConfigurator.executeJavascript(webView, "javascript:" + scriptTemplate);

                    // Injects the data-function script; when the page asks for a reload or delete
                    // of customer data, it navigates to a ReloadCustomerInfo URL handled below.
                    requestCustomerInfoReload();
                    setTitleText(NyanPayWebViewActivity.this, webView.getTitle());

                    // The barcode button is shown only on devices with a camera, and only when the
                    // page defines both showBcrButton and setBcrResult.
                    if (CameraChecker.hasCamera(getApplicationContext())) {
                        WebViewConfigurator.executeJavascript(NyanPayWebViewActivity.this.webView, "javascript:if (typeof showBcrButton === \"function\" && typeof setBcrResult === \"function\") {showBcrButton();}");
                    }

                    // _blankカスタマイズ
                    final String kBlank = "javascript:" +
                            "var tags = document.getElementsByTagName('a');" +
                            "for(var i = 0; i < tags.length; i++) {" +
                            "   var tag = tags[i];" +
                            "   var t   = tag.target;" +
                            "   var h   = tag.href;" +
                            "   if (t == '_blank') {" +
                            "       tag.href += '*openbrowser';" +
                            "   }" +
                            "}";
                    // Each target=_blank link gets "*openbrowser" appended;
                    // shouldOverrideUrlLoading treats that suffix as a request to open the
                    // external browser.
                    WebViewConfigurator.executeJavascript(webView, kBlank);

                    // モーダルカスタマイズ
                    final String kModal = "javascript:" +
                            "var tags = document.getElementsByTagName('a');" +
                            "for(var i = 0; i < tags.length; i++) {" +
                            "  var tag = tags[i];" +
                            "  var t   = tag.target;" +
                            "  var lrq = tag.dataset.login;" +
                            "  var sn  = tag.dataset.servicename;" +
                            "  if (t == '_modal') {" +
                            "    tag.href += window.AndoroidJs.makeMordalMarkString(lrq,sn);" +
                            "  }" +
                            "}";
                    // Each target=_modal link gets the marker from makeMordalMarkString, built
                    // from its data-login and data-servicename, so a tap goes to requestShowDialog
                    // instead of loading.
                    WebViewConfigurator.executeJavascript(webView, kModal);

                    // クローズアラートカスタマイズ
                    final String kClose = "javascript:" +
                            "var tags = document.getElementsByTagName('a');" +
                            "for(var i = 0; i < tags.length; i++) {" +
                            "  var tag = tags[i];" +
                            "  var h   = tag.href;" +
                            "  var d   = tag.getAttribute('data-function');" +
                            "  if (h == 'http://www.carrier.example/' && d == 'showCloseAlert') {" +
                            "    tag.href += '*showCloseAlert*';" +
                            "  }" +
                            "}";
                    // Only a link to exactly the site root with data-function "showCloseAlert" is
                    // marked, and the marked URL later brings up the close confirmation dialog.
                    WebViewConfigurator.executeJavascript(webView, kClose);

                    // 未読件数の取得
                    StringBuffer inqNoticeCountScript = new StringBuffer();
                    inqNoticeCountScript.append("javascript:")
                            .append("var divs = document.querySelectorAll('div#quabetorOfficialApp');")
                            .append("if(divs) {")
                            .append("  for(var i = 0; i < divs.length; i++) {")
                            .append("    var cnt = divs[i].getAttribute('data-unread');")
                            .append("    window.AndoroidJs.setUnreadInformationCount(cnt);")
                            .append("  }")
                            .append("}");
                    // Calls the bridge once per matching div, so the last div with a digits-only
                    // data-unread value sets the count.
                    WebViewConfigurator.executeJavascript(webView, inqNoticeCountScript.toString());

                    // An optional script from the launching intent runs after all the built-in
                    // scripts; a missing or empty extra ends the handler here.
                    String js = getIntent().getStringExtra("js_command");
                    if (js == null) return;
                    if (js.equals("")) return;

                    js = "javascript:" + js;
                    WebViewConfigurator.executeJavascript(webView, js);
                }
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The dummy background hides the failed page behind the error dialog.
            dummyBackground.setVisibility(View.VISIBLE);

            NyanPayWebViewActivity.this.errorCode = errorCode;

            DialogData dialogData = null;
            boolean checkForNetwork = DeviceInfo.isNetworkConnected(getApplicationContext());
            // When the device is offline the stored code becomes ERROR_CONNECT, so the dialog
            // reports the network, not the WebView's own error. Either code is non-zero and stops
            // later page-load handling.
            if (!checkForNetwork) {
                NyanPayWebViewActivity.this.errorCode = WebViewClient.ERROR_CONNECT;
            }

            dialogData = ErrorDialogFactory.buildStatusCodeDialog(NyanPayWebViewActivity.this, NyanPayWebViewActivity.this.errorCode);
            presentDialog(dialogData);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Command URLs with the "wmz:" prefix are answered first by calling back into page
            // functions. Any handled command returns true, so the WebView never tries to load it.
            String url = request.getUrl().toString();
            Logger.log(Log.DEBUG, TAG, "shouldOverrideUrlLoading url:[" + url + "]", null);

            final WebBridge authHandler = this.authHandler;
            boolean cancel = false;
            if (url.equals("wmz:bmtCnf")) {
                String enableBiometric = "0";
                // Reports biometric availability to the page's bmtCnfRsl as "1" or "0".
                if (authHandler.biometric.canAuthenticate()) {
                    enableBiometric = "1";
                }
                String script = "javascript:bmtCnfRsl(\"" + enableBiometric + "\");";
                WebViewConfigurator.executeJavascript(authHandler.webView, script);
                cancel = true;
            }
            else if (url.startsWith("wmz:bmtInfRgs?")) {
                // Without a valid P1 parameter the command is not consumed and falls through to
                // the generic URL handling below. With one, registration finishes later in
                // RegisterCallback after the biometric prompt, or fails at once when biometrics
                // are unavailable.
                if (WebBridge.hasValidP1(url)) {
                    String data = WebBridge.extractP1(url);
                    if (!authHandler.biometric.canAuthenticate()) {
                        authHandler.sendInfoRegisterResult(false);
                    }
                    else {
                        authHandler.biometric.authenticate(authHandler.activity.getString(R.string.nyan_pay_biometric_prompt_title), authHandler.activity.getString(R.string.nyan_pay_biometric_prompt_subtitle), new WebBridge.RegisterCallback(authHandler, data));
                    }
                    cancel = true;
                }
            }
            else if (url.equals("wmz:bmtInfRqt")) {
                if (!authHandler.biometric.canAuthenticate()) {
                    authHandler.sendInfoRequestResult("", false);
                }
                else {
                    // The stored info is returned through RequestCallback only after the prompt
                    // succeeds; if biometrics are unavailable the page gets an empty, failed
                    // result at once.
                    authHandler.biometric.authenticate(authHandler.activity.getString(R.string.nyan_pay_biometric_prompt_title), authHandler.activity.getString(R.string.nyan_pay_biometric_prompt_subtitle), new WebBridge.RequestCallback(authHandler));
                }
                cancel = true;
            }
            else if (url.equals("wmz:bmtInfDlt")) {
                AuthToken t = authHandler.openSession();
                if (t != null && StringUtils.isNotEmpty(t.getAuthToken())) {
                    // Deletes only when the session holds a non-empty auth token. commit() writes
                    // synchronously, so its boolean is the result reported to the page.
                    authHandler.sendInfoDeleteResult(t.preferences.edit().remove("wmz_auth_token").commit());
                }
                else {
                    authHandler.sendInfoDeleteResult(false);
                }
                cancel = true;
            }
            else if (url.startsWith("wmz:strgInfRgs?")) {
                // As with biometric registration, a URL without a valid P1 is not consumed here.
                if (WebBridge.hasValidP1(url)) {
                    String data = WebBridge.extractP1(url);
                    AuthToken t = authHandler.openSession();
                    if (t == null) {
                        authHandler.sendStorageRegisterResult(false);
                    }
                    else {
                        // The P1 value is stored under "wmz_device_token", and commit()'s success
                        // is passed back to the page.
                        authHandler.sendStorageRegisterResult(t.preferences.edit().putString("wmz_device_token", data).commit());
                    }
                    cancel = true;
                }
            }
            else if (url.equals("wmz:strgInfRqt")) {
                AuthToken t = authHandler.openSession();
                if (t == null) {
                    authHandler.sendStorageRequestResult("", false);
                }
                else {
                    // An empty or missing stored token is reported as ("", false), the same as
                    // having no session.
                    String data = t.getDeviceToken();
                    if (StringUtils.isNotEmpty(data)) {
                        authHandler.sendStorageRequestResult(data, true);
                    }
                    else {
                        authHandler.sendStorageRequestResult("", false);
                    }
                }
                cancel = true;
            }
            else if (url.equals("wmz:strgInfDlt")) {
                AuthToken t = authHandler.openSession();
                if (t != null) {
                    if (StringUtils.isNotEmpty(t.getDeviceToken())) {
                        // Reports false when the session has no stored device token, without
                        // touching preferences.
                        authHandler.sendStorageDeleteResult(t.preferences.edit().remove("wmz_device_token").commit());
                    } else {
                        authHandler.sendStorageDeleteResult(false);
                    }
                } else {
                    authHandler.sendStorageDeleteResult(false);
                }
                cancel = true;
            }
            else if (url.equals("wmz:unsbscDlt")) {
                // Resets the policy flag to "0" and always reports "1" to the page.
                new AppPreferences(authHandler.activity.getApplicationContext()).saveEncryptedString("nyan_pay_policy_flg", "0");
                WebViewConfigurator.executeJavascript(authHandler.webView, "javascript:unsbscDltRsl(\"1\");");
                cancel = true;
            }

            if (cancel) return true;

            // ParsedUrl separates any app marker from the link. url is the link without it and
            // rawUrl the full string, which is how modal links are recognised below.
            final ParsedUrl parsedUrl = new ParsedUrl(url);
            // Returning false lets the WebView handle mailto links itself.
            if (parsedUrl.url.startsWith("mailto:")) return false;

            if (parsedUrl.url.startsWith("http://contact-us.carrier.example/")) {
                progressLayout.setVisibility(View.VISIBLE);

                // A logged-in user gets the contact form as a child page through webLauncher. A
                // forced-guest intent opens the login web view at once. Anyone else gets a dialog
                // whose buttons 8 and 9 are handled under dialogIdContactUsLogin.
                if (isLoggedIn()) {
                    openWebPageForResult();
                } else if (getIntent().getBooleanExtra("EXTRA_FORCED_GUEST_INQUIRY", false)) {
                    openLoginWebView();

                    progressLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    DialogData dialogData = new DialogData();
                    dialogData.setId("dialogIdContactUsLogin");
                    dialogData.setTitle(NyanPayWebViewActivity.this.getString(R.string.str_kuroneko_members));
                    dialogData.setMessage(NyanPayWebViewActivity.this.getString(R.string.str_popmsg_members_guid_form));
                    dialogData.setPositiveButtonText(NyanPayWebViewActivity.this.getString(R.string.str_login_newcreate));
                    dialogData.setPositiveButtonType(8);
                    dialogData.setNegativeButtonText(NyanPayWebViewActivity.this.getString(R.string.str_as_guest));
                    dialogData.setNegativeButtonType(9);
                    presentDialog(dialogData);
                }

                progressLayout.setVisibility(View.GONE);
                return true;
            } else if (parsedUrl.url.startsWith("https://smp-api.carrier.example/smp_api/toiEntrance")) {
                // Strips the external-browser suffix that kBlank may have added. Because this
                // check comes before the "*openbrowser" branch, such inquiry links stay in the
                // app.
                String linkUrl = parsedUrl.url.replace("*openbrowser", "");

                List <String> denpyoArray = new ArrayList<String>();
                String denpyoString = Uri.parse(linkUrl).getQueryParameter("denpyoNo");
                // denpyoNo is accepted only if PhoneNumberFormatter.isValidSlipNumber passes, so
                // the list holds at most one entry. Anything else shows the system error dialog.
                if (PhoneNumberFormatter.isValidSlipNumber(denpyoString)) {
                    denpyoArray.add(PhoneNumberFormatter.normalizeDigits(denpyoString));
                }
                if (denpyoArray.size() == 0) {
                    DialogData dialogData = new DialogData();
                    dialogData.setTitle(getString(R.string.str_poptitle_system_err));
                    dialogData.setMessage(getString(R.string.str_popmsg_system_err));
                    dialogData.setPositiveButtonText(getString(android.R.string.ok));
                    presentDialog(dialogData);
                    return true;
                }
                // Safe to read index 0, since the check above returned when the list was empty.
                String denpyoNo = denpyoArray.get(0);

                // noticeType may be null when the link has no such parameter.
                String noticeType = getNoticeType(linkUrl);
                NyanPayWebViewActivity.this.startActivity(ParcelDetailActivity.createNoticeIntent(NyanPayWebViewActivity.this, denpyoNo, noticeType));
                return true;
            } else if (parsedUrl.url.startsWith("tel:")) {
                // Everything after "tel:" is passed on as the number, so "tel:123" gives "123".
                String phoneNumber = parsedUrl.url.replace("tel:", "");
                showCallPhoneDialog(phoneNumber);
                return true;
            } else if (parsedUrl.url.startsWith("bcr:")) {
                startBarcodeScan(parsedUrl.url);
                return true;
            } else if (parsedUrl.url.startsWith("copy:")) {
                String domain = parsedUrl.url.replace("copy:", "");
                showDomainCopyDialog(domain);
                return true;
            } else if (parsedUrl.url.endsWith("*openbrowser")) {
                ExternalLinks.openUrl(NyanPayWebViewActivity.this, parsedUrl.url.replace("*openbrowser", ""));
                return true;
            } else if (!parsedUrl.rawUrl.equals(parsedUrl.url) && parsedUrl.markType.equals("modal")) {
                requestShowDialog(parsedUrl);
                return true;
            } else if (parsedUrl.url.equals("http://www.carrier.example/*showCloseAlert*")) {
                DialogData dialogData = new DialogData();
                dialogData.setMessage(getString(R.string.str_close_message));
                dialogData.setPositiveButtonText(getString(R.string.str_yes));
                dialogData.setPositiveButtonType(6);
                dialogData.setNegativeButtonText(getString(R.string.str_no));
                presentDialog(dialogData);
                return true;
            } else if (parsedUrl.url.equals("http://www.carrier.example/")) {
                hasPendingLoad = true;
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                        finish();
                    }
                };
                handler.postDelayed(runnable, 100L);
                return true;
            } else if (parsedUrl.url.startsWith("kuronekoyamatoofficialapp:ReloadCustomerInfo:")) {
                // 45 is the length of the ReloadCustomerInfo prefix tested above, so only the
                // query part remains.
                String queryText = parsedUrl.url.substring(45);
                String[] queryPairs = queryText.split("&");
                if (queryPairs == null || queryPairs.length <= 0) {
                    return false;
                }
                for (String pairStr : queryPairs) {
                    String[] pairValues = pairStr.split("=");
                    // Only pairs that split into exactly two parts are used: "key=" and values
                    // that contain '=' are skipped.
                    if (pairValues.length == 2) {
                        String key = Uri.decode(pairValues[0]);
                        String value = Uri.decode(pairValues[1]);
                        // Every data-function value is stored as "web_instruction". A reload
                        // injects a script that sends the ID and name attributes back through this
                        // same branch, and returns at once, so the rest of the pairs are not read.
                        if (key.equals("data-function")) {
                            preferences.saveEncryptedString("web_instruction", value);
                            if (value.equals("customerInfoReload")) {
                                String script = "javascript:" + buildCustomerInfoScript("data-kuronekoid", "data-lstnm", "data-fstnm");
                                WebViewConfigurator.executeJavascript(webView, script);
                                return true;
                            }
                            if (value.equals("customerInfoDelete")) {
                                // A delete clears the stored user address and keeps processing the
                                // remaining pairs.
                                preferences.clearUserAddress();
                            }
                        } else if (key.equals("data-kuronekoid")) {
                            preferences.saveEncryptedString("login_kuroneko_id", value);
                            // The login ID is always saved, but the second stored ID is
                            // overwritten only when it already holds a non-empty value.
                            String oldValue = preferences.readEncryptedString("kuroneko_id", (String)null);
                            if (oldValue != null && !oldValue.equals("")) {
                                preferences.saveEncryptedString("kuroneko_id", value);
                            }
                        } else if (key.equals("data-lstnm")) {
                            preferences.saveEncryptedString("user_last_name", value);
                        } else if (key.equals("data-fstnm")) {
                            preferences.saveEncryptedString("user_first_name", value);
                        }
                    }
                }
                return true;
            } else if (parsedUrl.url.startsWith("kuronekoyamatoofficialapp:RequireLogin:")) {
                // 39 is the length of the RequireLogin prefix. The pairs use the "&&&" and "==="
                // separators written by the onPageFinished script, and only the two location keys
                // are read.
                String queryText = parsedUrl.url.substring(39);
                String[] queryPairs = queryText.split("&&&");
                if (queryPairs == null || queryPairs.length <= 0) {
                    return false;
                }
                String loginPageUrl = null;
                String cancelPageUrl = null;
                for (String pairStr : queryPairs) {
                    String[] pairValues = pairStr.split("===");
                    if (pairValues.length == 2) {
                        String key = Uri.decode(pairValues[0]);
                        String value = Uri.decode(pairValues[1]);
                        if (key.equals("data-location")) {
                            loginPageUrl = value;
                        } else if (key.equals("data-return-location")) {
                            cancelPageUrl = value;
                        }
                    }
                }
                // If either location is missing the request is consumed and nothing happens, so a
                // half-filled div never starts login.
                if (StringUtils.isEmpty(loginPageUrl)) {
                    return true;
                }
                if (StringUtils.isEmpty(cancelPageUrl)) {
                    return true;
                }
                pendingUrl = loginPageUrl;
                fallbackUrl = cancelPageUrl;
                // The cannot-login label is shown. onLoginResult loads pendingUrl on success and
                // fallbackUrl when login is cancelled.
                launchLoginWithLabel(true);
                return true;
            }

            // Any URL not handled above goes to the default WebViewClient, which lets the WebView
            // load it.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPause() {
        // Stores the page-reported unread count once and clears it, so a later pause without a new
        // report writes nothing.
        if (NyanPayWebViewActivity.this.unreadCount != null && NyanPayWebViewActivity.this.unreadCount >= 0) {
            preferences.saveInt("info_count", NyanPayWebViewActivity.this.unreadCount.intValue());
            NyanPayWebViewActivity.this.unreadCount = null;
        }

        // InstanceStateStore is released only when the activity is really finishing, not when it
        // pauses for recreation.
        if (isFinishing()) {
            progressLayout.setVisibility(View.GONE);
            InstanceStateStore.release(this.hashCode());
        }
        super.onPause();
    }

    private void launchLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // Plain login, without the cannot-login label and without the session-expired flag that
        // launchLoginWithLabel adds.
        loginIntent.putExtra("show_cannot_login_label", false);
        loginLauncher.launch(loginIntent);
    }

    public final void launchLoginWithLabel(boolean showCannotLoginLabel) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("show_cannot_login_label", showCannotLoginLabel);
        loginIntent.putExtra("is_session_expired", true);
        loginLauncher.launch(loginIntent);
    }

    private void onLoginResult(int resultCode) {
        // On success a RequireLogin page wins, then a page deferred from
        // the modal dialog or a child web page, and finally the contact form.
        if (resultCode == RESULT_OK) {
            if (pendingUrl != null) {
                // Fills only the session and token placeholders, using values the login has just
                // stored; the terminal placeholders are left as they are.
                pendingUrl = pendingUrl.replace("${mypagesession}", Uri.encode(preferences.readEncryptedString("login_session_id", "")));
                pendingUrl = pendingUrl.replace("${tokenId}", Uri.encode(preferences.readEncryptedString("login_token_id", "")));
                webView.loadUrl(pendingUrl);
                pendingUrl = null;
                fallbackUrl = null;
                return;
            }
            String originalUrl = pendingOriginalUrl;
            if (originalUrl != null) {
                pendingOriginalUrl = null;
                reloadPending = false;
                openWebPage(originalUrl);
                return;
            }
            openWebPageForResult();
            return;
        }
        // -3 is a result code of the login screen
        if (resultCode == -3) {
            // On this result only a RequireLogin fallback is loaded, and pendingOriginalUrl is
            // kept for a later round.
            if (fallbackUrl != null) {
                webView.loadUrl(fallbackUrl);
                pendingUrl = null;
                fallbackUrl = null;
            }
        } else {
            // Other failures also prefer the RequireLogin fallback. Otherwise a deferred page is
            // reopened only if reloadPending was set, as with the "recommend" dialog, and is
            // dropped for "required". With nothing deferred, the login web view opens.
            if (fallbackUrl != null) {
                webView.loadUrl(fallbackUrl);
                pendingUrl = null;
                fallbackUrl = null;
                return;
            }
            String originalUrl = pendingOriginalUrl;
            if (originalUrl != null) {
                boolean reload = reloadPending;
                pendingOriginalUrl = null;
                reloadPending = false;
                if (reload) {
                    openWebPage(originalUrl);
                }
                return;
            }
            openLoginWebView();
        }
    }

    /**
     * Launchers are registered as field initialisers, which meets the rule that
     * registerForActivityResult must run before the activity is started.
     */
    private final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    onLoginResult(result.getResultCode());
                }
            }
    );

    private void onWebViewResult(int resultCode, Intent data) {
        // result code 9 asks for the login screen again
        if (resultCode == CustomWebViewActivity.RESULT_SESSION_EXPIRED) {
            // The child page reports its unfilled original_url, which openWebPage put there.
            // Keeping it lets onLoginResult reopen the page with fresh session values after login.
            if (data.hasExtra("original_url")) {
                pendingOriginalUrl = data.getStringExtra("original_url");
            }
            launchLoginWithLabel(false);
        }
    }

    private final ActivityResultLauncher<Intent> webLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    onWebViewResult(result.getResultCode(), result.getData());
                }
            }
    );

    protected final void openWebPageForResult() {
        // Launched through webLauncher so that a session-expired result from the contact form
        // comes back to onWebViewResult.
        Intent contactUsIntent = WebViewIntents.contactUsIntent(NyanPayWebViewActivity.this, false);
        webLauncher.launch(contactUsIntent);
    }

    final void openWebPage(String originalUrl) {
        String url = replacePlaceholders(preferences, originalUrl);
        String query = Uri.parse(url).getQuery();
        // Only a URL that already has a query gets a cache-busting pair, for example "?a=1"
        // becomes "?a=1&" plus a 17-digit yyyyMMddHHmmssSSS stamp plus "=timestamp". A URL without
        // a query is opened unchanged.
        if (query != null) {
            url = url + "&" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "=timestamp";
        }
        Intent intent = WebViewIntents.webUrlIntent(this, url);
        intent.putExtra("temp_session", getIntent().getBooleanExtra("temp_session", false));
        // The unfilled URL is passed on so a later session-expired result can refill the
        // placeholders with new session values.
        intent.putExtra("original_url", originalUrl);
        webLauncher.launch(intent);
    }

    final void showCloseConfirm() {
        DialogData dialogData = new DialogData();
        dialogData.setMessage(getString(R.string.nyan_pay_close_message));
        dialogData.setPositiveButtonText(getString(R.string.nyan_pay_close_yes));
        // Positive type 6 is left to the base class's onDialogResponse, since this class only
        // handles its own dialog ids.
        dialogData.setPositiveButtonType(6);
        dialogData.setNegativeButtonText(getString(R.string.nyan_pay_close_no));
        presentDialog(dialogData);
    }

    protected final void openLoginWebView() {
        Intent contactUsLoginIntent = WebViewIntents.contactUsIntent(NyanPayWebViewActivity.this, true);
        // Started without a launcher, so this class gets no result back from it.
        startActivity(contactUsLoginIntent);
    }

    protected final void requestCustomerInfoReload() {
        String scriptTemplate = buildCustomerInfoScript("data-function");
        WebViewConfigurator.executeJavascript(webView, "javascript:" + scriptTemplate);
    }

    /**
     * Keys are placed inside single quotes as they are. Unlike the RequireLogin script, this one
     * reads only the first matching div, and forwards data-function only when its value is
     * customerInfoReload or customerInfoDelete. For example, with data-function
     * "customerInfoReload" the page navigates to the ReloadCustomerInfo prefix followed by
     * "data-function=customerInfoReload".
     */
    protected static String buildCustomerInfoScript(String... keys) {
        StringBuilder builder = new StringBuilder();
        builder.append("var keys = [], div, params = [], i, key;");
        for (String key : keys) {
            builder.append("keys.push('" + key + "');");
        }
        builder.append("div = document.querySelector('div#quabetorOfficialApp');")
                .append("if (div) {")
                .append("  for (i in keys) {")
                .append("    key = keys[i];")
                .append("    var attr = div.getAttribute(key);")
                .append("    if (attr && attr.length > 0) {")
                .append("      if (key == 'data-function' && (attr != 'customerInfoReload' && attr != 'customerInfoDelete') ) {")
                .append("        continue;")
                .append("      }")
                .append("      params.push(key + '=' + div.getAttribute(key));")
                .append("    }")
                .append("  }")
                .append("  if (params.length > 0) {")
                .append("    document.location.href = 'kuronekoyamatoofficialapp:ReloadCustomerInfo:' + params.join('&');")
                .append("  }")
                .append("}");
        String js = builder.toString();
        Logger.log(Log.DEBUG, TAG, "js: " + js, null);
        return js;
    }


    public final void startBarcodeScan(String cmd) {
        // The id is stored before the permission request because the scan result comes back later,
        // through continueWithPermission and barcodeLauncher.
        barcodeTargetId = cmd.replace("bcr:", "");
        requestPermission("android.permission.CAMERA");
    }

    private void onBarcodeResult(int resultCode, Intent data) {
        // A cancelled scan does nothing, and the page is not told.
        if (resultCode == RESULT_OK) {
            String scanText = data.getStringExtra("scan_all_text");
            // A scanned QR link is reduced to its tracking number, and a link that fails to parse
            // sends "" to the page. Any other text has to pass isValidSlipNumber, or an input
            // error dialog is shown and nothing is sent.
            if (scanText.startsWith("https://mobile.carrier.example/h/q/")) {
                ParsedQrData qrData = ScanResultParser.parseUrl(scanText);
                if (qrData == null) {
                    scanText = "";
                } else {
                    scanText = qrData.trackingNumber;
                }
            } else if (!PhoneNumberFormatter.isValidSlipNumber(scanText)) {
                DialogData dialogData = new DialogData();
                dialogData.setTitle(getString(R.string.str_poptitle_input_err));
                dialogData.setMessage(getString(R.string.str_barcode_qr_other_err));
                dialogData.setPositiveButtonText(getString(android.R.string.ok));
                presentDialog(dialogData);
                return;
            }
            // Both values are escaped, so scanned text cannot end the string literal or inject
            // script into the page.
            String javaScript = "javascript:if (typeof setBcrResult === \"function\") {setBcrResult(" + toJsStringLiteral(barcodeTargetId)
                    + ", " + toJsStringLiteral(scanText) + ");}";
            WebViewConfigurator.executeJavascript(webView, javaScript);
        }
    }

    // Quotes a value as a JavaScript string literal, writing every character other than ASCII letters and digits as a \\u escape
    private static String toJsStringLiteral(String value) {
        StringBuilder builder = new StringBuilder("'");
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                    builder.append(c);
                } else {
                    builder.append(String.format("\\u%04x", (int) c));
                }
            }
        }
        return builder.append('\'').toString();
    }

    private final ActivityResultLauncher<Intent> barcodeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    onBarcodeResult(result.getResultCode(), result.getData());
                }
            }
    );

    @Override
    public final void continueWithPermission(int requestCode, @NonNull String permission) {
        // Called after the camera permission is granted. The request code is not checked, so a
        // grant always opens the barcode reader.
        Logger.log(Log.DEBUG, TAG, "continueWithPermission - requestCode: " + requestCode + " permission: " + permission, null);
        Logger.log(Log.DEBUG, AppCompatBaseActivity.tag, "startInquiryBarcodeReaderActivity - isRedelivery: false", null);
        barcodeLauncher.launch(new Intent(getApplicationContext(), InquiryBarcodeReaderActivity.class));
    }

    @Override
    public final void continueWithoutPermission(int requestCode, @NonNull String permission) {
        Logger.log(Log.DEBUG, TAG, "continueWithoutPermission - requestCode: " + requestCode + " permission: " + permission, null);
        // When the camera is refused, the permission dialog is shown and no scan starts.
        showCameraPermissionDialog();
    }

    private void loadPageData() {
        // The query may be null if the intent was not built with createIntent; it is sent as it
        // is.
        String queryParams = getIntent().getStringExtra(NyanPayWebViewActivity.EXTRA_QUERY_PARAMS);
        dataLoader = ApiCall.create(new NyanPayPageRequest(queryParams), new ApiCall.SuccessCallback() {
            @Override
            public void onSuccess(Object result) {
                progressLayout.setVisibility(View.GONE);
                dataLoader = null;

                Response response = (Response) result;

                if (response.isSucceeded()) {
                    // The HTML is loaded with a null base URL, and every page-finished script runs
                    // against it.
                    webView.loadDataWithBaseURL(null, response.getSource(), "text/html", "UTF-8", null);
                } else {
                    // The response's error code becomes the recorded error, and its dialog id
                    // routes the buttons to onDialogResponse.
                    NyanPayWebViewActivity.this.errorCode = response.getErrorCode();
                    DialogData dialogData = ErrorDialogFactory.createForResponse(NyanPayWebViewActivity.this, response, "dialogIdFirstPageApiErr");
                    presentDialog(dialogData);
                }
            }
        }, new ApiCall.FailureCallback() {
            @Override
            public void onFailure(ApiErrorResponse error) {
                progressLayout.setVisibility(View.GONE);
                dataLoader = null;

                // A failed call is recorded as ERROR_CONNECT when offline and as ERROR_TIMEOUT
                // otherwise, and both use the same status dialog as WebView errors.
                if (!DeviceInfo.isNetworkConnected(NyanPayWebViewActivity.this)) {
                    NyanPayWebViewActivity.this.errorCode = WebViewClient.ERROR_CONNECT;
                } else {
                    NyanPayWebViewActivity.this.errorCode = WebViewClient.ERROR_TIMEOUT;
                }
                DialogData dialogData = ErrorDialogFactory.buildStatusCodeDialog(NyanPayWebViewActivity.this, NyanPayWebViewActivity.this.errorCode);
                presentDialog(dialogData);
            }
        });
        // The spinner is shown before start(), so a callback that arrives quickly still hides it
        // afterwards.
        progressLayout.setVisibility(View.VISIBLE);
        dataLoader.start();
    }

    @Override
    public final boolean onDialogResponse(String dialogId, int buttonType, Object userData) {
        // The first-page error dialog is handled before the base class. Button 8 finishes after
        // 200 ms, 5 retries the load with the current intent extra, 3 shows a follow-up dialog,
        // and any other type finishes at once.
        if ("dialogIdFirstPageApiErr".equals(dialogId)) {
            switch (buttonType) {
                case 8:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                            finish();
                        }
                    }, 200L);
                    break;
                case 5:
                    loadPageData();
                    break;
                case 3: {
                    DialogData dialogData = new DialogData();
                    dialogData.setTitle(getString(R.string.nyan_pay_error_alternative_id_not_found_title));
                    dialogData.setMessage(getString(R.string.nyan_pay_error_alternative_id_not_found_msg));
                    dialogData.setPositiveButtonText(getString(R.string.str_ok));
                    dialogData.setId("dialogIdAlternativeIdNotFound");
                    presentDialog(dialogData);
                    break;
                }
                default:
                    finish();
                    break;
            }
            return true;
        } else if ("dialogIdAlternativeIdNotFound".equals(dialogId)) {
            // Resets the policy flag to "0" before closing.
            preferences.saveEncryptedString("nyan_pay_policy_flg", "0");
            finish();
            return true;
        }
        // Dialog ids below this point are handled only if the base class has not consumed them.
        if (super.onDialogResponse(dialogId, buttonType, userData)) return true;

        if ("dialogIdOpenNewCWV".equals(dialogId)) {
            switch (buttonType) {
                case 8:
                    // Both branches launch login. They differ only in reloadPending: "recommend"
                    // keeps it true, so a cancelled login still opens the page as a guest, while
                    // "required" clears it.
                    String[] addParams = (String[])userData;
                    pendingOriginalUrl = addParams[0];
                    String loginRequired = addParams[1];
                    reloadPending = true;
                    if ("required".equals(loginRequired)) {
                        reloadPending = false;
                        launchLogin();
                    }
                    else {
                        launchLogin();
                    }
                    break;
                case 9:
                    String[] urlData = (String[])userData;
                    // The guest button opens the deferred page without logging in.
                    openWebPage(urlData[0]);
                    break;
            }
            return true;
        }
        else if ("dialogIdContactUsLogin".equals(dialogId)) {
            switch (buttonType) {
                case 8:
                    launchLogin();
                    break;
                case 9:
                    openLoginWebView();
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are swallowed while finishing so the confirmation cannot open over a closing
        // screen.
        if (isFinishing()) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseConfirm();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        // The hash is saved for onCreate's InstanceStateStore.restore in the recreated instance.
        outBundle.putInt("hashCode", hashCode());
        super.onSaveInstanceState(outBundle);
    }

    private static String getNoticeType(String toiUri) {
        Uri uri = Uri.parse(toiUri);
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        // Returns the first "noticeType" value, or null when there is none;
        // "?denpyoNo=1&noticeType=2" gives "2".
        for (String param : queryParameterNames) {
            if (param.equals("noticeType")) {
                return uri.getQueryParameter(param);
            }
        }
        return null;
    }
}

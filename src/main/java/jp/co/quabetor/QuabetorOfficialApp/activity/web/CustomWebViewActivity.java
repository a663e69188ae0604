/*
 * Loads a web page named by the intent and shows it, with a title taken from the notice type or
 * from the page's own title tag. onCreate builds the request spec and loads a NoApiPage by its
 * URL; for any other spec it shows progress and starts the request. showPage displays an answer,
 * and onLoadXml handles an XML answer the page posts from script. Both go through showError, which
 * either ends the screen with result 9 for a waiting caller or shows the error dialog. The
 * noticeTitle flag set in onCreate keeps a notice title from being replaced by the page's.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.View;
import android.webkit.JavascriptInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.enums.NotificationType;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.NoApiPage;
import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * The web page screen: opens the page that its intent names (see WebViewIntents). When the page
 * finds the session expired, it returns result 9 with api_type and original_url to a caller that
 * waits for the result; with none, its dialog starts the login again.
 */
public class CustomWebViewActivity extends WebViewActivity {

    /** Result code of a page that found the member's session expired. */
    public static final int RESULT_SESSION_EXPIRED = 9;

    /**
     * Non-greedy, case-insensitive and DOTALL, so the first title element is matched even when its
     * text spans lines; showPage trims the captured text.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // Maps each notification type to its switch case index
    /**
     * Indexed by ordinal and sized from values(), so every constant has a slot. Slots not set
     * below stay 0, which matches no case label and falls through to the default branch.
     */
    static final int[] NOTICE_TITLE_CASES = new int[NotificationType.values().length];

    static {
        // Each store is guarded on its own so that a constant missing from NotificationType raises
        // NoSuchFieldError only for that entry, and the rest of the map still fills in.
        try {
            NOTICE_TITLE_CASES[NotificationType.DELIVERY_SCHEDULED_ARRIVAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            NOTICE_TITLE_CASES[NotificationType.DELIVERY_SCHEDULED_ARRIVAL_RECEIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            NOTICE_TITLE_CASES[NotificationType.DELIVERY_ABSENCE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            NOTICE_TITLE_CASES[NotificationType.DELIVERY_ARRIVAL_COMPLETED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            NOTICE_TITLE_CASES[NotificationType.DELIVERRY_ARRIVAL_SHOP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            NOTICE_TITLE_CASES[NotificationType.DELIVERRY_SHOP_DISABLE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            NOTICE_TITLE_CASES[NotificationType.DELIVERRY_SHOP_LIMIT_OVER.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // These indices come from static fields of another class rather than literals. Each
            // must still equal its switch case label and not repeat 1 to 7.
            NOTICE_TITLE_CASES[NotificationType.MY_CALENDAR_ACCEPT.ordinal()] = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F;
        } catch (NoSuchFieldError e) {}
        try {
            NOTICE_TITLE_CASES[NotificationType.MY_CALENDAR_DENY.ordinal()] = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.I;
        } catch (NoSuchFieldError e) {}
    }

    /**
     * Built once in onCreate and kept for onLoadXml, whose error is reported against this spec.
     */
    private RequestSpec page;
    private boolean noticeTitle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the inherited confirmOnClose value when the intent has no alert_on_close extra.
        confirmOnClose = getIntent().getBooleanExtra("alert_on_close", confirmOnClose);
        Bundle params = getIntent().getBundleExtra("other_params");
        // Only a notice type in other_params sets the title here; without one, showPage later uses
        // the page's title tag.
        if (params != null && params.getString("noticeType") != null) {
            setTitleText(getNoticeTitle(NotificationType.fromCode(params.getString("noticeType"))));
            noticeTitle = true;
        }
        page = createRequestSpec();
        // A NoApiPage needs no request, so its URL goes straight to the web view and no progress
        // is shown.
        if (page instanceof NoApiPage) {
            webView.loadUrl(page.getUrl());
        } else {
            showProgress();
            startRequest();
        }
    }

    private String getNoticeTitle(NotificationType type) {
        switch (NOTICE_TITLE_CASES[type.ordinal()]) {
            case 1:
                return getString(R.string.str_title_notice_scheduled_arrival);
            case 2:
                return getString(R.string.str_title_notice_scheduled_arrival_receive);
            case 3:
                return getString(R.string.str_title_notice_absence);
            case 4:
                return getString(R.string.str_title_notice_arrival_completed);
            case 5:
                return getString(R.string.str_title_notice_arrival_shop);
            case 6:
                return getString(R.string.str_title_notice_shop_disable);
            case 7:
                return getString(R.string.str_title_notice_shop_limit_over);
            case 8:
                return getString(R.string.str_title_notice_calendar_accept);
            case 17:
                return getString(R.string.str_title_notice_calendar_deny);
            default:
                return getString(R.string.str_title_notice);
        }
    }

    @Override
    protected RequestSpec createRequestSpec() {
        return WebViewIntents.toWebApi(getIntent());
    }

    /** Shows the answer of the page request: the page, or the error it carries. */
    public final void showPage(RequestSpec spec, ApiResponse response) {
        if (showError(spec, response.error)) {
            return;
        }
        // The answer is HTML text, and its first title tag becomes the screen title unless a
        // notice title was set.
        String html = (String) response.result;
        Matcher title = TITLE.matcher(html);
        if (!noticeTitle && title.find()) {
            setTitleText(title.group(1).trim());
        }
        // Loading from a string with the resolved page URL as base lets relative links and
        // resources in the HTML resolve against the page's address.
        webView.loadDataWithBaseURL(ApiCall.resolveUrl(spec.getUrl()), html, "text/html", "UTF-8", null);
        setWebViewVisible(View.VISIBLE);
        setProgressVisible(View.GONE);
    }

    /** An XML page loaded in the web view is an answer of the page API: its error is shown. */
    @Override
    @JavascriptInterface
    public void onLoadXml(final String xmlContent) {
        super.onLoadXml(xmlContent);
        // Methods marked JavascriptInterface are called on a WebView background thread, so the
        // dialog and visibility changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The XML is parsed into an ApiErrorInfo and checked against the spec built in
                // onCreate; with no error, the page is shown as loaded.
                if (!showError(page, ApiErrorInfo.fromXml(XmlNode.parse(xmlContent)))) {
                    setWebViewVisible(View.VISIBLE);
                    setProgressVisible(View.GONE);
                }
            }
        });
    }

    // An expired session goes back with result 9 to a caller waiting for it; otherwise the dialog shows.
    private boolean showError(RequestSpec spec, ApiErrorInfo error) {
        if (error == null || !error.isError()) {
            return false;
        }
        DialogData dialog = ErrorDialogFactory.createErrorDialog(this, spec.getType(),
                ApiConstants.ConnectionErrorType.API_ERROR, error.status, error.message, error.items);
        // It returns result 9 instead of showing the dialog only when the dialog's action equals
        // the field F and the screen was started for a result, since getCallingActivity is null
        // otherwise.
        if (dialog.getAction() == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F
                && getCallingActivity() != null) {
            String originalUrl = getIntent().getStringExtra("original_url");
            // Falls back to the spec's URL when the intent gave no original_url, so the result
            // then names the page's own address.
            if (originalUrl == null) {
                originalUrl = spec.getUrl();
            }
            Intent data = new Intent();
            // The page is sent as its ApiName ordinal, which WebErrorParser turns back into an
            // ApiName with values().
            data.putExtra("api_type", spec.getType().ordinal());
            data.putExtra("original_url", originalUrl);
            setResult(RESULT_SESSION_EXPIRED, data);
            finish();
            return true;
        }
        setProgressVisible(View.GONE);
        requestShowDialog(dialog);
        return true;
    }
}

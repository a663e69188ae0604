/*
 * A popup screen whose whole content is a WebView, filled from the intent's HTML extra.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows an in-app message that an event's condition matched (its HTML in the "inapp_html" extra).
 */
public class PopinfoInappMessageActivity extends PopinfoBasePopup {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String html = getIntent().getStringExtra("inapp_html");
        // A missing extra loads empty content instead of failing. With a null base URL, relative
        // links in the HTML have no base to resolve against.
        webView.loadDataWithBaseURL(null, html != null ? html : "", "text/html", "UTF-8", null);
    }
}

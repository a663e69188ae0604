/*
 * Applies one set of WebView settings and runs JavaScript in a WebView with its result logged. The
 * settings turn on JavaScript, automatic window opening, DOM storage and databases, turn off
 * caching and saving of form data and passwords, and set the user agent from DeviceInfo using the
 * application context.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.content.Context;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebViewの共通設定を統一するヘルパー。
 */
public class WebViewConfigurator {
    private static final String TAG = "q";

    /**
     * WebViewの共通設定を適用する。
     * JavaScript、キャッシュ、DOM Storage等の設定を統一。
     *
     * @param ctx     コンテキスト
     * @param webView 対象のWebView
     */
    public static void configureWebSettings(Context ctx, WebView webView) {
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setUserAgentString(DeviceInfo.getUserAgent(ctx.getApplicationContext()));
    }

    /**
     * 任意のJavaScriptを実行する（evaluateJavascript経由）。
     *
     * @param webView 対象のWebView
     * @param jsString 実行するJavaScript文字列
     */
    public static void executeJavascript(WebView webView, String jsString) {
        // Both this message and the callback's result are logged at DEBUG, which Logger's switch
        // never prints.
        Logger.log(Log.DEBUG, TAG, "executeJavascript:[" + jsString + "]", null);
        // evaluateJavascript runs asynchronously; onReceiveValue gets the script's result as a
        // string after it finishes.
        webView.evaluateJavascript(jsString,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Logger.log(Log.DEBUG, TAG, "evaluateJavascript - onReceiveValue:[" + s + "]", null);
                    }
                });
    }
}

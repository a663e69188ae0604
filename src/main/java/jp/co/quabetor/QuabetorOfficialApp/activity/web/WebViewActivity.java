/*
 * Base screen that shows a server response in a WebView, lets page scripts call back into the
 * activity, and handles closing, retrying and session-expiry dialogs. Subclasses supply the
 * request through createRequestSpec. startRequest runs it as an ApiCall and hands the response to
 * that RequestSpec, keeping the call in pendingRequest so onDestroy can cancel it. Every finished
 * page is probed by script: checkIfXmlPage asks isXml whether the XML viewer element exists, and
 * isXml then extracts the XML, asks again with retry set, or shows the WebView and hides the
 * progress view. Script callbacks are not run on the UI thread, so view and script changes are
 * posted through runOnUiThread.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity.web;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.BaseActivity;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.util.InstanceStateStore;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.WebViewConfigurator;

public abstract class WebViewActivity extends BaseActivity {
    private static final String logTag = "b";
    /**
     * When true, requestClose shows a yes/no dialog instead of finishing. When false, it finishes
     * at once.
     */
    protected boolean confirmOnClose = true;
    protected WebView webView;
    /**
     * While this is STATE_LOADING, checkIfXmlPage skips the probe and isXml keeps sending the
     * retry probe instead of revealing the page. reload and request errors set it back to
     * STATE_READY.
     */
    protected int loadState = ViewState.STATE_READY;

    // cancel pending request on destroy
    ApiCall pendingRequest = null;

    /**
     * Posted to the UI thread. Above KitKat the snippet goes to evaluateJavascript with no result
     * callback; otherwise it is loaded as a javascript: URL.
     */
    private void evaluateScript(final String script) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl(script);
                }
            }
        });
    }

    /**
     * The two values that loadState takes.
     */
    protected static  final class ViewState {
        public  final static int STATE_READY = 1;
        public  final static int STATE_LOADING = 2;

        private static final int[] VALUES = {
                STATE_READY,
                STATE_LOADING
        };
    }

    /**
     * Posts the change to the UI thread, so it can be called from the script bridge callbacks.
     */
    protected final void setViewVisibility(final View view, final int visibility){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    /**
     * Called from onPageFinished. The script reports to window.activity.isXml whether the element
     * webkit-xml-viewer-source-xml exists, always with retry false, which starts the detection
     * sequence in isXml.
     */
    protected final void checkIfXmlPage(final WebView view, String url){
        Logger.log(Log.VERBOSE, logTag, "UrlLoading: " + url, null);
        if(loadState == ViewState.STATE_LOADING) {
            return;
        }

        Logger.log(Log.DEBUG, logTag, "checkPageIsXml", null);
        WebViewConfigurator.executeJavascript(view,
                "javascript:window.activity.isXml(" +
                        "document.getElementById('webkit-xml-viewer-source-xml') != null" +
                        ", " + "false)" +
                ";");
    }

    protected final void setWebViewVisible(int visibility){
        setViewVisibility(webView, visibility);
    }

    // Called first with retry == false; the second call tells whether the document has no HTML content
    @JavascriptInterface
    public void isXml(boolean isXml, boolean retry) {
        Logger.log(Log.VERBOSE, logTag, "isXml:" + isXml, null);
        // There are four outcomes. If the source element is found on the first pass, loadXml reads
        // its contents. If it is not found, the page is asked again with retry set, passing
        // whether innerHTML is undefined. If the retry finds no innerHTML, the markup is rebuilt
        // by walking the DOM. If the retry finds innerHTML and no load is running, the page is
        // shown.
        if (isXml){
            if(retry){
                // The script walks the DOM from documentElement. It writes each element as a bare
                // open and close tag without attributes, writes no tag for names starting with
                // '#', and escapes & and < in childless text. For example, element a holding text
                // x&y gives <a>x&amp;y</a>. A non-empty result gets an XML declaration before it
                // is passed to onLoadXml.
                evaluateScript(
                        "javascript:" +
                        "var xml = '', dc = document.documentElement;                    " +
                        "function toXmlString (current) {                                " +
                        "  var nodeName = undefined;                                     " +
                        "  if (current.nodeName) {                                       " +
                        "    if (current.nodeName[0] !== '#') {                          " +
                        "      nodeName = current.nodeName;                              " +
                        "      xml += '<' + nodeName + '>';                              " +
                        "    }                                                           " +
                        "    if (current.textContent && current.childNodes.length <= 0) {" +
                        "      xml += current.textContent.replace(/&/g, '&amp;').replace(/</g, '&lt;');" +
                        "    }                                                           " +
                        "  }                                                             " +
                        "  for (var cn in current.childNodes) {                          " +
                        "    toXmlString(current.childNodes[cn]);                        " +
                        "  }                                                             " +
                        "  if (nodeName) {                                               " +
                        "    xml += '</' + nodeName + '>';                               " +
                        "  }                                                             " +
                        "};                                                              " +
                        "toXmlString(dc);                                                " +
                        "if (xml.length > 0) {                                           " +
                        "  xml = '<?xml version=\"1.0\" encoding=\"UTF-8\"?>' + xml;     " +
                        "}                                                               " +
                        "window.activity.onLoadXml(xml);"
                );
            } else {
                // The viewer element exists, so its contents can be read directly.
                loadXml(webView);
            }
        } else {
            // The page is revealed only when it has HTML content and no load is in progress. Every
            // other case sends the retry probe, again if one was already sent.
            if (retry && loadState != ViewState.STATE_LOADING) {
                setWebViewVisible(View.VISIBLE);
                setProgressVisible(View.GONE);
            } else {
                evaluateScript("javascript:window.activity.isXml(typeof document.documentElement.innerHTML === 'undefined', true);");
            }
        }
    }

    @JavascriptInterface
    public void onLoadXml(String xmlContent){
        // Here the XML text is only logged; the method then hides the WebView and shows the
        // progress view, as showProgress does.
        Logger.log(Log.VERBOSE, logTag, "onLoadXml: " + xmlContent, null);
        setWebViewVisible(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
        setProgressVisible(View.VISIBLE);
    }

    /**
     * Overridable. The default passes the innerHTML of the XML viewer's source element to
     * onLoadXml through the bridge.
     */
    protected void loadXml(WebView webView) {
        evaluateScript("javascript:window.activity.onLoadXml(document.getElementById('webkit-xml-viewer-source-xml').innerHTML);");
    }

    protected final void showProgress(){
        setWebViewVisible(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
        setProgressVisible(View.VISIBLE);
    }



    /**
     * The progress view is looked up on each call, so this works only after onCreate has set the
     * content view.
     */
    protected final void setProgressVisible(int visibility){
        setViewVisibility(findViewById(R.id.progress), visibility);
    }

    /**
     * Unlike the visibility helpers, this sets the text directly, so it must be called on the UI
     * thread.
     */
    protected final void setTitleText(String text) {
        ((TextView) findViewById(R.id.title_text)).setText(text);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish so the slide-up animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_up_close_enter, R.anim.slide_up_close_exit);
    }

    /**
     * Called again for every attempt, including retries. The returned spec's onResponse receives
     * that attempt's result.
     */
    protected abstract RequestSpec createRequestSpec();

    /**
     * With confirmation on, nothing finishes here; a yes/no dialog with request code 6 is shown
     * instead.
     */
    protected final void requestClose(){
        if(!confirmOnClose) {
            finish();
            return;
        }
        DialogData data = new DialogData();
        data.setMessage(getString(R.string.str_close_message));
        data.setPositiveText(getString(R.string.str_yes));
        data.setRequestCode(6);
        data.setNegativeText(getString(R.string.str_no));
        requestShowDialog(data);
    }
    /**
     * Posted to the UI thread so it can be called from scripts or background callbacks. It resets
     * loadState so the next finished page is probed again, then issues a new request.
     */
    public final void reload(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadState = ViewState.STATE_READY;
                startRequest();
            }
        });
    }
    protected final void startRequest(){
        final RequestSpec request = createRequestSpec();

        // pendingRequest holds the call until either callback clears it. On success the response
        // goes to the same spec's onResponse along with this activity. On error loadState is reset
        // and the progress view hidden, leaving the WebView as it was.
        pendingRequest = ApiCall.create(request, new ApiCall.SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                pendingRequest = null;
                request.onResponse(WebViewActivity.this, response);
            }
        }, new ApiCall.ErrorCallback() {
            @Override
            public boolean onError(String errorCode, String description) {
                pendingRequest = null;
                loadState = ViewState.STATE_READY;
                setProgressVisible(View.GONE);
                return false;
            }
        });

        pendingRequest.execute();
    }

    @Override
    public final boolean onDialogResponse(String tag, int dialogResultCode, Object cookie) {
        // BaseActivity gets the first chance, and if it consumes the response nothing else runs.
        // Otherwise one result code opens login for an expired session and code 5 retries the
        // request; false is returned either way.
        if(super.onDialogResponse(tag, dialogResultCode, cookie))
            return true;

        if (dialogResultCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F) {
            startLoginActivitySessionExpired();
        } else if (dialogResultCode == 5) {
            startRequest();
        }
        return false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks before closing the activity
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            requestClose();
            return true;
        }
        // Any other key goes to the default system behavior
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_api);
        query(R.id.close_text).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestClose();
            }
        });
        // The hash saved by the previous instance, or null on a first launch, is passed with this
        // instance's hash to InstanceStateStore. This hash is also what onSaveInstanceState saves
        // and what onPause removes.
        Integer hashCode = null;
        if(savedInstanceState != null && savedInstanceState.containsKey("hashCode")) {
            hashCode = savedInstanceState.getInt("hashCode");
        }
        InstanceStateStore.restore(hashCode, hashCode());
        webView = (WebView) findViewById(R.id.webview);
        WebViewConfigurator.configureWebSettings(this, webView);
        // Exposes this activity to page scripts as window.activity, which the probe scripts use to
        // call isXml and onLoadXml.
        webView.addJavascriptInterface(this, "activity");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps link navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page goes through the XML probe.
                checkIfXmlPage(view, url);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so the next instance can pass it to InstanceStateStore.restore.
        outState.putInt("hashCode", hashCode());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Stored state is dropped only when the activity is really finishing, not on a pause that
        // may be followed by recreation.
        if (this.isFinishing()) {
            InstanceStateStore.remove(this.hashCode());
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        // pendingRequest is null once either callback has run, so only a call still in flight is
        // cancelled.
        if(pendingRequest != null){
            pendingRequest.cancel();
        }
        super.onDestroy();
    }
}

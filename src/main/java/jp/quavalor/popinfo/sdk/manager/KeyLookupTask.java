/*
 * Makes a single HTTP request to the tracking address on LoadTask's worker thread, without
 * following redirects, and hands the Location header of a 3xx answer to the callback. Any other
 * status, or an I/O failure, is logged and results in null.
 */
package jp.quavalor.popinfo.sdk.manager;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.net.ApiClient;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * Resolves a click-tracking URL to the page it redirects to; null when it does not redirect.
 */
final class KeyLookupTask extends LoadTask<String> {
    private final String url;

    KeyLookupTask(PopinfoAsyncCallback<String> callback, String url) {
        super(callback);
        this.url = url;
    }

    @Override
    String load() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) ApiClient.serverUrl(url).openConnection();
            // Following the redirect would report the final page's status, and this response's
            // Location header would be lost.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int status = connection.getResponseCode();
            // Any 3xx counts: 302 returns its Location, while 200 or 404 fall through to null; a
            // 3xx without that header also gives null.
            if (status >= 300 && status < 400) {
                return connection.getHeaderField("Location");
            }
            PLog.e("click tracker answered " + status);
        } catch (IOException e) {
            PLog.e(e);
        } finally {
            // The connection is released on every path, the early return included.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}

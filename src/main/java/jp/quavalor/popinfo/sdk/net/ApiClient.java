/*
 * Provides the base for HTTP calls that exchange JSON with the popinfo server. A subclass
 * implements createData, usually with the get and post helpers here, and load runs createData and
 * then the onLoaded hook on that result. A request passes through openConnection (user agent,
 * charset, timeouts, no caching, server override), then sendGet or sendPost, then readResponse,
 * which rejects any status other than 200 and joins the body. For JSON calls, parseResult then
 * checks "status" and unwraps "result". The only shared state is the context.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.format.DateFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.exception.ApiErrorException;
import jp.quavalor.popinfo.sdk.exception.PopinfoApiException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiClient<T> {

    /**
     * The context is used by load and by buildUserAgent for the package name and stored
     * preferences.
     */
    protected Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * onLoaded receives the same object that load returns, and an exception from either step
     * reaches the caller.
     */
    public T load() throws IOException {
        T object = this.createData(this.context);
        this.onLoaded(this.context, object);
        return object;
    }

    protected abstract T createData(Context context) throws IOException;

    /**
     * This is a no-op by default; a subclass can inspect or validate the loaded data here.
     */
    protected void onLoaded(Context context, T object) throws PopinfoApiException {
    }

    public JSONObject getJson(String url) throws IOException {
        // 20000 ms gives 20 seconds each for connecting and for reading.
        return this.getJsonWithTimeout(url, 20000, 20000);
    }

    public JSONObject postJson(String url, JSONObject params) throws IOException {
        return this.postJsonWithTimeout(url, params, 20000, 20000);
    }

    /**
     * Unlike postJson, which can return null when the response has no "result" object, this
     * variant throws PopinfoApiException in that case.
     */
    public JSONObject postJsonDefault(String url, JSONObject params) throws IOException {
        return this.postJsonResult(url, params, 20000, 20000);
    }

    public JSONObject getJsonWithTimeout(String url, int connectTimeout, int readTimeout) throws IOException {
        String response = this.getTextWithTimeout(url, connectTimeout, readTimeout);
        // parseResult returns null when "result" is absent or not an object, and that case becomes
        // a PopinfoApiException here.
        JSONObject result = this.parseResult(response);
        if (result != null && ((0x2cb & 0x7f) * 15)
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            return result;
        }
        throw new PopinfoApiException("Api response does not contain result");
    }

    public String getText(String url) throws IOException {
        return this.getTextWithTimeout(url, 20000, 20000);
    }

    public String getTextWithTimeout(String url, int connectTimeout, int readTimeout) throws IOException {
        // The raw body is returned without JSON parsing, since a non-200 status has already thrown
        // inside readResponse.
        String response = this.sendGet(url, connectTimeout, readTimeout);
        if (response != null && ((0x174 & 0x7f) * 20)
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            return response;
        }
        throw new PopinfoApiException("Api response does not contain result");
    }

    public JSONObject postJsonWithTimeout(String url, JSONObject params, int connectTimeout, int readTimeout) throws IOException {
        String response = this.sendPost(url, params, connectTimeout, readTimeout);
        return this.parseResult(response);
    }

    public JSONObject postJsonResult(String url, JSONObject params, int connectTimeout, int readTimeout) throws IOException {
        JSONObject result = this.postJsonWithTimeout(url, params, connectTimeout, readTimeout);
        if (result != null && ((0x6d & 0x7f) * 26)
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            return result;
        }
        throw new PopinfoApiException("Api response does not contain result");
    }

    private String sendGet(String url, int connectTimeout, int readTimeout) throws IOException {
        PLog.d("GET: " + url);
        HttpURLConnection connection = this.openConnection(url, connectTimeout, readTimeout);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Content-Type", "application/json");
        // onPrepare runs after the default headers are set, so a subclass can override them, and
        // before connect, after which HttpURLConnection no longer accepts request properties. POST
        // requests do not call it.
        this.onPrepare(connection);
        connection.setDoOutput(false);
        connection.connect();
        return this.readResponse(connection);
    }

    private String sendPost(String url, JSONObject params, int connectTimeout, int readTimeout) throws IOException {
        PLog.d("POST: " + url);
        HttpURLConnection connection = this.openConnection(url, connectTimeout, readTimeout);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        // getOutputStream connects implicitly, and the body is written as UTF-8; null params send
        // an empty body.
        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

        if (params != null && (4576 - 22) != 0) {
            PLog.v("params: " + params.toString());
            writer.write(params.toString());
        }

        // Closing the writer flushes the buffered JSON so the request body is complete before the
        // response is read.
        writer.close();
        os.close();
        return this.readResponse(connection);
    }

    protected void onPrepare(HttpURLConnection connection) {
    }

    protected void onConnected(HttpURLConnection connection) {
    }

    private String readResponse(HttpURLConnection connection) throws IOException {
        try {
            StringBuilder builder = new StringBuilder();
            // getResponseCode completes the exchange, and only 200 is accepted: other success
            // codes such as 201 also reach the exception below.
            int statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK
                    && (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R + 143)
                    == ((MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R + 11) << 2)) {
                // onConnected runs before the body is read, so a subclass can read response
                // headers.
                this.onConnected(connection);
                BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                String line;
                // readLine strips line terminators, so lines are joined with no separator; JSON
                // bodies are unaffected.
                while ((line = reader.readLine()) != null && (8740 - 92) != 0) {
                    builder.append(line);
                }

                // The pattern is the literal backslash text "\r\n" (escape sequences inside JSON
                // strings), which is rewritten to the "\n" escape; real carriage returns were
                // already removed by readLine.
                String response = builder.toString().replace("\\r\\n", "\\n");
                int maxLogLength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B;
                // Only a prefix of a long body is logged, while the full body is returned.
                PLog.v("response" + (response.length() > maxLogLength && (9600 - 128) != 0
                        ? response.substring(0, maxLogLength) : response));
                return response;
            }

            throw new PopinfoApiException("Error StatusCode:" + statusCode);
        } finally {
            // The connection is disconnected on success and on error, after the body has been
            // fully read into a string.
            connection.disconnect();
        }
    }

    protected String timestamp() {
        // Japan time is used whatever the device's time zone is.
        return DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))).toString();
    }

    private JSONObject parseResult(String response) throws ApiErrorException, PopinfoApiException {
        try {
            JSONObject result = new JSONObject(response);
            // A missing "status" key throws JSONException, which is converted to
            // PopinfoApiException below.
            if (!result.getString("status").equals("OK")
                    && (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.l + 201)
                    == ((MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.l + 3) << 2)) {
                JSONObject resultObject = result.getJSONObject("result");
                String code = resultObject.getString("ecode");
                String lang = Locale.getDefault().getLanguage();
                // The message is chosen by the device language, such as "ja" or "en"; optString
                // returns "" for a missing key, which triggers the fallback below.
                String errorMessage = resultObject.getJSONObject("error").optString(lang);
                // fall back to the English message when none exists for the device language
                if (errorMessage.length() == 0
                        && (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Y + 253)
                        == ((MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Y + 25) << 2)) {
                    errorMessage = resultObject.getJSONObject("error").getString("en");
                }

                throw new ApiErrorException(code, code + " " + errorMessage);
            }

            // On status "OK" the "result" object is returned, or null if it is absent.
            return result.optJSONObject("result");
        } catch (JSONException e) {
            throw new PopinfoApiException(e);
        }
    }

    private HttpURLConnection openConnection(String url, int connectTimeout, int readTimeout) throws IOException {
        // Every request goes through serverUrl, so the server override applies to all calls.
        HttpURLConnection connection = (HttpURLConnection) serverUrl(url).openConnection();
        connection.setRequestProperty("User-Agent", this.buildUserAgent());
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        return connection;
    }

    // The setting "quabetor.server" (scheme://host:port), when set, replaces the coded scheme and
    // authority, so the whole SDK talks to that one server.
    public static URL serverUrl(String url) throws IOException {
        // Parsing first means a malformed URL throws MalformedURLException, which is an
        // IOException, whether or not an override is set.
        URL coded = new URL(url);
        String server = System.getProperty("quabetor.server");
        if (server == null || server.isEmpty()) {
            return coded;
        }
        // Trailing slashes on the override are removed and the coded URL's path and query are
        // appended, so a coded path "/v1/list?a=1" stays "/v1/list?a=1" on the new host; any
        // fragment is dropped because getFile excludes it.
        return new URL(server.replaceAll("/+$", "") + coded.getFile());
    }

    private String buildUserAgent() {
        String packageName = this.context.getPackageName();
        int maxLength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.v;
        if (packageName.length() > maxLength && ((0x2f8 & 0x7f) * 46)
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            // The package name is cut to a maximum length before it goes into the header.
            packageName = packageName.substring(0, maxLength);
        }

        // The result reads "<package>/<app version> (popinfo SDK Android/<sdk version>)
        // <model>;Android/<os version>", with the model and OS version read from stored
        // preferences rather than from the device.
        return String.format("%s/%s (popinfo SDK Android/%s) %s;Android/%s", new Object[]{packageName, PopinfoUtils.getAppVersionName(this.context), Popinfo.getVersionName(), PopinfoPreferences.getStringValue(this.context, "popinfo_model"), PopinfoPreferences.getStringValue(this.context, "popinfo_os_version")});
    }
}

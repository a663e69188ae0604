/*
 * Turns a RequestSpec into a Volley GET request, runs it on RequestManager's shared queue and
 * reports every ending as either one success call or one error call. The create overloads only
 * adapt the callers' callback shapes onto the ApiSuccessListener and ApiErrorListener pair that
 * the private constructor takes. Nothing is sent until execute() or start() runs. The spec's
 * parser runs on Volley's network thread in parseNetworkResponse, while deliverResponse and the
 * error listener run on the main thread. Both write responseBody, so it is volatile. A cancel() at
 * any point before delivery stops every listener call.
 */
package jp.co.quabetor.QuabetorOfficialApp.api;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.activity.ActivityLauncher;
import jp.co.quabetor.QuabetorOfficialApp.activity.BaseActivity;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;

/**
 * One server call: sends a {@link RequestSpec} through the app's Volley queue, parses the answer
 * with the spec's parser and hands the result, or the failure, to the caller's listeners on the
 * main thread.
 */
public final class ApiCall {

    /** The one setting that points every server URL at another server (scheme, host and port). */
    public static final String SERVER_PROPERTY = "quabetor.server";

    /**
     * 30 seconds per attempt; with the backoff multiplier of 1 used in execute(), each retry gets
     * the same 30 seconds.
     */
    private static final int TIMEOUT_MS = 30000;

    public interface ApiSuccessListener {
        void onSuccess(ApiConstants.ApiName apiName, ApiResponse apiResponse);
    }

    public interface ApiErrorListener {
        void onError(ApiConstants.ApiName apiName, ApiConstants.ConnectionErrorType errorType, int status,
                     String message, List<ApiErrorInfo.InfoItem> items);
    }

    public interface SuccessCallback<T> {
        void onSuccess(T response);
    }

    /**
     * errorCode is the failure kind's name, description the message; false (not handled) shows the
     * error dialog on the calling screen.
     */
    public interface ErrorCallback {
        boolean onError(String errorCode, String description);
    }

    public interface FailureCallback {
        void onFailure(ApiErrorResponse error);
    }

    public interface OnSuccessListener<T> {
        void onSuccess(ApiCall call, T response);
    }

    public interface OnFailureListener {
        void onFailure(ApiCall call, int statusCode, String responseBody, Throwable error);
    }

    private final RequestSpec spec;
    private final ApiSuccessListener successListener;
    private final ApiErrorListener errorListener;
    /**
     * Set by execute() and null until then, which cancel() allows for.
     */
    private Request<ApiResponse> request;
    /**
     * Checked before any listener call. It is also set when cancel() runs before execute(); the
     * request is then still sent, but its result is dropped.
     */
    private boolean cancelled;
    /** The body of the last answer, for the listeners that take it; null without an answer. */
    private volatile String responseBody;

    private ApiCall(RequestSpec spec, ApiSuccessListener successListener, ApiErrorListener errorListener) {
        this.spec = spec;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    public static ApiCall create(RequestSpec spec, ApiSuccessListener onSuccess, ApiErrorListener onError) {
        return new ApiCall(spec, onSuccess, onError);
    }

    /**
     * Screen-bound form: nothing is delivered once the callback's activity is finishing or
     * destroyed. On success the steps are success, then completion. On failure they are alting,
     * errorCallback.onError (which requests the error dialog), alted, then completion.
     */
    @SuppressWarnings("unchecked")
    public static <T> ApiCall create(RequestSpec spec, final ApiCallback<T> callback,
                                     final ApiErrorCallback errorCallback) {
        return new ApiCall(spec, (name, response) -> {
            if (callback.isActive()) {
                callback.success((T) response.result);
                callback.completion();
            }
        }, (name, type, status, message, items) -> {
            if (callback.isActive()) {
                ApiErrorResponse error = new ApiErrorResponse(name, type, status, message, items);
                callback.alting(error);
                errorCallback.onError(error);
                callback.alted(error);
                callback.completion();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> ApiCall create(RequestSpec spec, final SuccessCallback<T> onSuccess,
                                     final ErrorCallback onError) {
        // The calling screen: the screen in front, when the callback is written in its class.
        Activity front = ActivityLauncher.current();
        // For an anonymous or inner class written inside a screen class, this is that class; for a
        // top-level class it is null, and then no dialog is ever shown. A screen that is no longer
        // in front also gives screen null.
        Class<?> owner = onError.getClass().getEnclosingClass();
        final BaseActivity screen = front instanceof BaseActivity && owner != null && owner.isInstance(front)
                ? (BaseActivity) front : null;
        return new ApiCall(spec, (name, response) -> onSuccess.onSuccess((T) response.result),
                (name, type, status, message, items) -> {
                    // A true return means the caller handled the error. The dialog also needs a
                    // screen that is not finishing.
                    if (!onError.onError(type.name(), message) && screen != null && !screen.isFinishing()) {
                        screen.requestShowDialog(
                                ErrorDialogFactory.createErrorDialog(screen, name, type, status, message, items));
                    }
                });
    }

    @SuppressWarnings("unchecked")
    public static <T> ApiCall create(RequestSpec spec, final SuccessCallback<T> onSuccess,
                                     ApiErrorListener onError) {
        // The result is cast unchecked to T; since T is erased, a wrong type only fails inside the
        // callback where the value is used.
        return new ApiCall(spec, (name, response) -> onSuccess.onSuccess((T) response.result), onError);
    }

    @SuppressWarnings("unchecked")
    public static <T> ApiCall create(RequestSpec spec, final SuccessCallback<T> onSuccess,
                                     final FailureCallback onFailure) {
        // Packs the five error values into one ApiErrorResponse; unlike the ApiCallback form, no
        // screen state is checked.
        return new ApiCall(spec, (name, response) -> onSuccess.onSuccess((T) response.result),
                (name, type, status, message, items) ->
                        onFailure.onFailure(new ApiErrorResponse(name, type, status, message, items)));
    }

    @SuppressWarnings("unchecked")
    public static <T> ApiCall create(RequestSpec spec, final OnSuccessListener<T> onSuccess,
                                     final OnFailureListener onFailure) {
        // A lambda cannot refer to the object being built, so a one-element array holds it; the
        // listeners read self[0] only on delivery, after it is set. On failure the listener gets
        // the status the error listener received and the body kept in responseBody.
        final ApiCall[] self = new ApiCall[1];
        self[0] = new ApiCall(spec, (name, response) -> onSuccess.onSuccess(self[0], (T) response.result),
                (name, type, status, message, items) -> onFailure.onFailure(self[0], status, self[0].responseBody, null));
        return self[0];
    }

    /**
     * The URL to call for a coded server URL: with the setting {@link #SERVER_PROPERTY} set, its
     * scheme, host and port replace the coded ones; unset, the coded URL stays.
     */
    public static String resolveUrl(String url) {
        // Read on every call, so changing the property affects all later calls.
        String server = System.getProperty(SERVER_PROPERTY);
        int authority = url.indexOf("://");
        if (server == null || server.isEmpty() || authority < 0) {
            return url;
        }
        int path = url.indexOf('/', authority + 3);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // A coded URL with no '/' after its host becomes the setting alone.
        return path < 0 ? server : server + url.substring(path);
    }

    /** Same as {@link #execute()}. */
    public ApiCall start() {
        return execute();
    }

    public ApiCall execute() {
        final ApiConstants.ApiName name = spec.getType();
        // Only GET is used; the parameters travel in the URL the spec builds, passed through
        // resolveUrl. The lambda is Volley's error listener.
        request = new Request<ApiResponse>(Request.Method.GET, resolveUrl(spec.getUrl()), error -> {
            if (cancelled) {
                return;
            }
            // Keeps the body of an error answer for the OnFailureListener form; without one, any
            // value set earlier in parseNetworkResponse stays.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                responseBody = new String(error.networkResponse.data, java.nio.charset.StandardCharsets.UTF_8);
            }
            if (error instanceof TimeoutError) {
                errorListener.onError(name, ApiConstants.ConnectionErrorType.TIMEOUT, 0, error.toString(),
                        Collections.emptyList());
            } else if (error.networkResponse != null && !(error instanceof NoConnectionError)) {
                errorListener.onError(name, ApiConstants.ConnectionErrorType.HTTP_ERROR,
                        error.networkResponse.statusCode, String.valueOf(error.getMessage()), Collections.emptyList());
            } else {
                errorListener.onError(name, ApiConstants.ConnectionErrorType.CONNECTION_ERROR, 0,
                        String.valueOf(error.getMessage()), Collections.emptyList());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return spec.getHeaders();
            }

            @Override
            protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's network thread. Any exception here, including one thrown by a
                // request's read(), becomes a VolleyError without a network response, so it
                // reaches the error listener as CONNECTION_ERROR with status 0.
                try {
                    responseBody = response.data == null ? null
                            : new String(response.data, java.nio.charset.StandardCharsets.UTF_8);
                    ApiResponse parsed = spec.getResponseHandler().parse(response);
                    if (parsed == null) {
                        return Response.error(new VolleyError(response));
                    }
                    // The cache entry is built, but with caching turned off below it is not
                    // stored.
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(ApiResponse response) {
                // Runs on the main thread after parsing; a cancel() made in between is caught
                // here.
                if (cancelled) {
                    return;
                }
                ApiErrorInfo info = response.error;
                // An answer can parse fine and still carry the server's own error; that goes to
                // the error listener as API_ERROR with the server's status, message and items.
                if (info != null && info.isError()) {
                    errorListener.onError(name, ApiConstants.ConnectionErrorType.API_ERROR, info.status, info.message,
                            info.items);
                } else {
                    successListener.onSuccess(name, response);
                }
            }
        };
        request.setShouldCache(false);
        // The spec's retry count is the number of extra attempts, each with the full 30 s;
        // AppRequest's 0 means a single try.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, spec.getRetryCount(), 1f));
        // The no-argument getInstance() throws unless RequestManager.getInstance(Context) has run,
        // so that must happen before the first call.
        RequestManager.getInstance().requestQueue.add(request);
        return this;
    }

    /** Stops the call; none of its listeners is called afterwards. */
    public void cancel() {
        // The flag is set first, so a result already on its way to the main thread is dropped.
        // Before execute(), request is null and only the flag is set.
        cancelled = true;
        if (request != null) {
            request.cancel();
        }
    }
}

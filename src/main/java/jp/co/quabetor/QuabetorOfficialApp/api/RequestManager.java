/*
 * Keeps one Volley queue and one AppPreferences for the whole process. AppRequest reads the
 * terminal, session and token values from here to build each request's headers, and ApiCall adds
 * its requests to the queue. The Context form of getInstance must run first; the no-argument form
 * only returns what it made.
 */
package jp.co.quabetor.QuabetorOfficialApp.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.UUID;

import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;

/**
 * The app's one request queue, and the terminal and session values every request sends.
 */
public final class RequestManager {

    /** Terminal type of this app as the servers know it. */
    private static final String TERMINAL_TYPE = "02";

    private static RequestManager instance;

    public final RequestQueue requestQueue;
    public final AppPreferences preferences;
    private final Context context;

    private RequestManager(Context context) {
        this.context = context;
        // Responses would be cached in a volley folder under the app's cache directory, but
        // ApiCall turns caching off for each request.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // Starts Volley's dispatcher threads, so requests added later are sent right away.
        requestQueue.start();
        preferences = new AppPreferences(context);
    }

    public static synchronized RequestManager getInstance(Context context) {
        // One per application object.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RequestManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The instance made by {@link #getInstance(Context)}, which must have run before. */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("RequestManager.getInstance(Context) not called");
        }
        return instance;
    }

    /** The application context the queue and the preferences were made with. */
    public Context getContext() {
        return context;
    }

    public static String getTerminalType() {
        return TERMINAL_TYPE;
    }

    /** This install's terminal id, made and kept under terminal_id on first use. */
    public synchronized String getTerminalId() {
        // An empty stored value counts as absent, so a random UUID is made once and saved. The
        // method is synchronized so that two first calls cannot make two different ids.
        String id = preferences.readEncryptedString("terminal_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            preferences.saveEncryptedString("terminal_id", id);
        }
        return id;
    }

    /**
     * Empty when no session is stored; AppRequest then sends no session or token header.
     */
    public String getSessionId() {
        return preferences.readEncryptedString("login_session_id", "");
    }

    public String getTokenId() {
        return preferences.readEncryptedString("login_token_id", "");
    }
}

/*
 * Keeps a reference to the caller's batch and posts it to a URL built from the app ID and the
 * device ID. Callers should use send() rather than load(), because send() first writes the trigger
 * into the batch.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one batch of tracked events, with what caused the send, to the events server.
 */
public class EventSender extends ApiClient {

    private final JSONObject batch;
    private final String trigger;

    public EventSender(Context context, JSONObject batch, String trigger) {
        super(context);
        this.batch = batch;
        this.trigger = trigger;
    }

    @Override
    protected Object createData(Context context) throws IOException {
        String url = String.format(UrlDomainResolver.resolveDomainUrl(context, "https://events.api.example/api/3.0/events/android/%s/%s/"), PopInfoSettings.getStringMeta(context, "POPINFO_APP_ID"), PopinfoPreferences.getId(context));
        return postJsonDefault(url, batch);
    }

    public void send() throws IOException, JSONException {
        // Changes the caller's JSONObject, so the batch still holds a trigger key afterwards, and
        // a second send overwrites it.
        batch.put("trigger", trigger);
        load();
    }
}

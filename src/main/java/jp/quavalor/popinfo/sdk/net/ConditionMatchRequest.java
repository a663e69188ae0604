/*
 * Turns the matched condition IDs into a JSON body when constructed, posts it once on load, and
 * maps the JSON answer onto an InappPayload. The URL is built from the resolved domain, the app ID
 * taken from manifest metadata and the stored device ID.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.event.InappPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the event-action server which in-app message, if any, to show for the matched conditions.
 */
public class ConditionMatchRequest extends ApiClient<InappPayload> {

    private final JSONObject params = new JSONObject();

    public ConditionMatchRequest(Context context, long[] conditionIds) throws JSONException {
        super(context);
        JSONArray ids = new JSONArray();
        // IDs keep the caller's order; an empty array still sends a request whose condition_ids
        // list has no entries.
        for (long id : conditionIds) {
            ids.put(id);
        }
        params.put("condition_ids", ids);
    }

    @Override
    protected InappPayload createData(Context context) throws IOException {
        String url = String.format(UrlDomainResolver.resolveDomainUrl(context, "https://event-action.api.example/v1/match/android/%s?popinfo_id=%s"), PopInfoSettings.getStringMeta(context, "POPINFO_APP_ID"), PopinfoPreferences.getId(context));
        JSONObject result = postJsonDefault(url, params);
        InappPayload payload = new InappPayload();
        // A missing action defaults to ignore, so a sparse answer shows nothing; the other fields
        // take optString's fallback instead of null when absent.
        payload.action = result.optString("action", "ignore");
        payload.conditionId = result.optString("condition_id");
        payload.messageId = result.optString("message_id");
        payload.deliveryId = result.optString("delivery_id");
        payload.htmlString = result.optString("html");
        return payload;
    }
}

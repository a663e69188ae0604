/*
 * Builds the body when constructed, from the stored id_created preference, and posts it to a URL
 * containing the given user ID. The load result is a Boolean that is true only when the server
 * reports the user active and returns the same ID.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates the popinfo ID that id_register gave, so the server starts delivering to it.
 */
public class PopinfoActivateRequest extends ApiClient {

    private final String userId;
    private final JSONObject params = new JSONObject();

    public PopinfoActivateRequest(Context context, String userId) throws JSONException {
        super(context);
        this.userId = userId;
        // Read when the request is created, not when it is sent, so a later change to the stored
        // value does not reach this instance.
        params.put("id_created", PopinfoPreferences.getStringValue(context, "popinfo_id_created"));
    }

    @Override
    protected Object createData(Context context) throws IOException {
        String url = String.format(UrlDomainResolver.resolveDomainUrl(context, "https://users.api.example/api/3.0/users/activate/android/%s/%s/"), PopInfoSettings.getStringMeta(context, "POPINFO_APP_ID"), userId);
        JSONObject result = postJsonDefault(url, params);
        // For example, an answer with active true and popinfo_id A, for user ID A, gives true;
        // active false, a missing or different popinfo_id, or a null user ID gives false.
        return Boolean.valueOf(result.optBoolean("active") && userId != null && userId.equals(result.optString("popinfo_id")));
    }
}

/*
 * Takes the timestamp() value in the constructor, not when execute() posts, so a request built
 * early and sent late reports the earlier moment. The URL carries only the stored device ID.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the users server when the app was last active.
 */
public class SyncRequest extends ApiClient {

    private final JSONObject params = new JSONObject();

    public SyncRequest(Context context) throws JSONException {
        super(context);
        params.put("timestamp", timestamp());
    }

    @Override
    protected Object createData(Context context) throws IOException {
        String url = String.format(UrlDomainResolver.resolveDomainUrl(context, "https://users.api.example/api/3.0/users/sync/android/%s/"), PopinfoPreferences.getId(context));
        return postJsonDefault(url, params);
    }

    public void execute() throws IOException {
        load();
    }
}

/*
 * Collects the parameters into one JSON body when constructed and posts it when execute() runs;
 * the URL carries only the resolved domain and the stored device ID.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.PopinfoParam;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the device's status (token, switches, segments) to the users server.
 */
public class PopinfoPostRequest extends ApiClient {

    private final JSONObject params = new JSONObject();

    /**
     * A null list posts an empty status, which tells the server the device uses this API version.
     */
    public PopinfoPostRequest(Context context, List<PopinfoParam> list) throws JSONException {
        super(context);
        if (list != null) {
            // Names are put in list order, so a name that appears twice keeps its last value.
            for (PopinfoParam param : list) {
                params.put(param.getName(), param.getValue());
            }
        }
    }

    /**
     * Sends a single nested object under one key instead of a list of flat values.
     */
    public PopinfoPostRequest(Context context, String key, JSONObject value) throws JSONException {
        super(context);
        params.put(key, value);
    }

    @Override
    protected Object createData(Context context) throws IOException {
        String url = String.format(UrlDomainResolver.resolveDomainUrl(context, "https://users.api.example/api/3.0/users/status/android/%s/"), PopinfoPreferences.getId(context));
        return postJsonDefault(url, params);
    }

    /**
     * The loaded result is discarded; a failure reaches the caller only as an IOException.
     */
    public void execute() throws IOException {
        load();
    }
}

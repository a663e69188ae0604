/*
 * Registers the user with the users API and returns the popinfo ID the server assigns. The
 * constructor builds the JSON body once from the stored popinfo_id_created preference. createData
 * delegates to requestPopinfoId, which posts that body through ApiClient and reads popinfo_id from
 * the reply.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.exception.PopinfoApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザ情報を登録するためのリクエストを構築する
 */
public class UserIdRegisterRequest extends ApiClient {

    /**
     * Popinfo IDを発行するためのパラメータ
     */
    private JSONObject params;

    /**
     * コンストラクタ
     * <ul>
     * <li> {@link ApiClient}を初期化する
     * <li> パラメータを設定する
     * </ul>
     * @param context コンテキスト
     * @throws JSONException JSONデータの作成に失敗
     */
    public UserIdRegisterRequest(Context context) throws JSONException {
        super(context);

        // パラメータを設定する
        initParams(context);
    }

    /**
     * リクエスパラメータを設定する
     * @param context コンテキスト
     * @throws JSONException JSONデータの作成に失敗
     */
    private void initParams(Context context) throws JSONException {
        // The body is fixed at construction, so a later change to the preference does not reach
        // this request.
        this.params = new JSONObject();
        String idCreated = PopinfoPreferences.getStringValue(context, "popinfo_id_created");
        // If the stored value is null, org.json's put leaves id_created out of the body.
        this.params.put("id_created", idCreated);
    }

    @Override
    protected Object createData(Context context) throws IOException {
        return requestPopinfoId(context);
    }

    /**
     * Popinfo IDを登録するためのリクエストを行う
     * @param context コンテキスト
     * @return Popinfo ID
     * @throws IOException リクエスト処理に失敗
     */
    protected String requestPopinfoId(Context context) throws IOException {
        // The domain is resolved before formatting so the rewrite works on the template. The two
        // %s take the app ID meta value and the current user ID, e.g. "A1" and "U9" give
        // ".../android/A1/U9/".
        String url = String.format(UrlDomainResolver.resolveDomainUrl(context, "https://users.api.example/api/3.0/users/id_register/android/%s/%s/"), PopInfoSettings.getStringMeta(context, "POPINFO_APP_ID"), PopinfoPreferences.getUserId(context));
        // An IOException from the post propagates to the caller unchanged.
        JSONObject json = postJsonDefault(url, this.params);
        try {
            // optBoolean defaults to false, so a reply without "conflicted" never logs.
            if (PLog.isDebugSdk(context) && json.optBoolean("conflicted", false)) {
                PLog.i("popinfo ID conflict!!! temp popinfo ID=" + PopinfoPreferences.getUserId(context) +  " responsed popinfo ID=" + json.getString("popinfo_id"));
            }
            return json.getString("popinfo_id");
        } catch (JSONException ex) {
            // A missing popinfo_id is rethrown as PopinfoApiException, so callers see an API
            // error, not a JSON parsing error.
            throw new PopinfoApiException(ex);
        }
    }
}

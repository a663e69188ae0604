package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;

import org.json.JSONObject;

/**
 * popinfo登録状態確認のためのリクエストを構築する
 */
public class UsersStatusRequest extends ApiClient {

    /**
     * popinfo APIクエリパラメータ
     */
    private String query;

    /**
     * コンストラクタ
     * <ul>
     * <li> {@link ApiClient}を初期化する
     * <li> APIクエリパラメータを設定する
     * </ul>
     * @param context コンテキスト
     */
    public UsersStatusRequest(Context context) {
        // An empty query requests the bare status URL.
        this(context, "");
    }

    /**
     * コンストラクタ
     * <ul>
     * <li> {@link ApiClient}を初期化する
     * <li> APIクエリパラメータを設定する
     * </ul>
     * @param context コンテキスト
     * @param query APIクエリパラメータ
     */
    public UsersStatusRequest(Context context, String query) {
        super(context);

        PLog.d("UsersStatusApiRequest()");
        this.query = query;
    }

    @Override
    protected Object createData(Context context) throws IOException {
        return requestStatus(context);
    }

    /**
     * ステータスを取得するリクエスト処理を行う
     * @param context コンテキスト
     * @return JSONオブジェクト
     * @throws IOException リクエスト処理に失敗
     */
    protected JSONObject requestStatus(Context context) throws IOException {
        String url = String.format(UrlDomainResolver.resolveDomainUrl(context, "https://users.api.example/api/3.0/users/status/android/%s/"), PopinfoPreferences.getId(context));
        // The query is appended verbatim after the trailing slash and after the domain is
        // resolved. It must carry its own separator, and a null query would append the text
        // "null".
        url += this.query;
        return getJson(url);
    }
}

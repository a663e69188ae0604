/*
 * Downloads the event whitelist and replaces the stored copy when its content hash has changed.
 * onPrepare sends the Last-Modified value saved earlier as If-Modified-Since, and onConnected
 * keeps the new header value. saveWhitelist compares the response hash with the saved one and
 * returns at once when they are equal. Otherwise it builds rows for the supported entry types and
 * swaps the whole whitelist table inside one transaction. It then saves the hash and Last-Modified
 * so the next request can be skipped or compared.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.DatabaseBatchInserter;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.event.EventDatabase;
import jp.quavalor.popinfo.sdk.exception.PopinfoApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ホワイトリスト取得リクエスト
 */
public class WhitelistRequest extends ApiClient {

    // Last-Modified of this response, saved only once its whitelist is written.
    private long lastModified;

    public WhitelistRequest(Context context) {
        super(context);
    }

    @Override
    protected Object createData(Context context) throws IOException {
        return requestWhitelist(context);
    }

    @Override
    protected void onLoaded(Context context, Object res) throws PopinfoApiException {
        JSONObject wl = (JSONObject) res;
        saveWhitelist(context, wl);
    }

    protected void saveWhitelist(Context context, JSONObject wl)
            throws PopinfoApiException {
        // Rows are collected before any database work, so a malformed entry aborts without
        // touching the table.
        List<ContentValues> list = new ArrayList<>();
        String hash;
        try {
            hash = wl.getString("hash");
            // TextUtils.equals also treats two nulls as equal. An unchanged hash skips both the
            // table write and the Last-Modified update.
            if (TextUtils.equals(hash, PopinfoPreferences.getStringValue(context, "popinfo_last_whitelist_hash"))) {
                // ハッシュ値が変化していないので動作しない
                return;
            }
            JSONArray whitelist = wl.getJSONArray("whitelist");
            int length = whitelist.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = whitelist.getJSONObject(i);
                String type = item.getString("type");
                ContentValues row = new ContentValues();
                // BSSID and iBeacon names are lowercased before the type suffix is added, for
                // example "AA:BB" with BSSID becomes "aa:bb_BSSID". ESSID and BLU300 keep their
                // case, and any other type is skipped.
                if (type.equals("BSSID") || type.equals("iBeacon")) {
                    String key = item.getString("name").toLowerCase() + "_" + type;
                    row.put("name_type", key);
                    row.put("rssi", item.getInt("rssi"));
                    row.put("rssi_out", item.getInt("rssi_out"));
                    list.add(row);
                } else if (type.equals("ESSID") || type.equals("BLU300")) {
                    String key = item.getString("name") + "_" + type;
                    row.put("name_type", key);
                    row.put("rssi", item.getInt("rssi"));
                    row.put("rssi_out", item.getInt("rssi_out"));
                    list.add(row);
                }
            }
        } catch (JSONException je) {
            throw new PopinfoApiException(je);
        }

        SQLiteDatabase db = null;
        try {
            db = EventDatabase.getDatabase(context);
            db.beginTransaction();

            // Delete and insert run in one transaction, so entries missing from the response
            // disappear. If anything fails, the rollback keeps the previous whitelist.
            db.delete("whitelist", null, null);
            DatabaseBatchInserter.insertAll(db, "whitelist", list);
            db.setTransactionSuccessful();

            // The hash and Last-Modified are saved only when no SQLiteException occurred. After a
            // failed write the next response's hash still differs and is applied again.
            PopinfoPreferences.putString(context, "popinfo_last_whitelist_hash", hash);
            if (0L != lastModified) {
                PopinfoPreferences.putLong(context, "popinfo_last_modified_white_list", lastModified);
            }

        } catch (SQLiteException e) {
            PLog.e(e);
        } finally {
            // Commits when setTransactionSuccessful was reached, and otherwise rolls back.
            if (db != null) db.endTransaction();
        }
    }

    protected JSONObject requestWhitelist(Context context) throws IOException {
        String appId = PopInfoSettings.getStringMeta(context, "POPINFO_APP_ID");
        String base = String.format(
                UrlDomainResolver.resolveDomainUrl(context, "https://static.api.example/api/3.0/event/whitelist/android/%s.json?popinfo_id=%s"),
                appId,
                PopinfoPreferences.getId(context));

        return getJson(base);
    }

    @Override
    protected void onConnected(HttpURLConnection connection) {
        super.onConnected(connection);

        // getLastModified returns 0 when the header is absent. In that case saveWhitelist keeps
        // the stored value.
        lastModified = connection.getLastModified();
        if (0L != lastModified) {
            PLog.d("whitelist lastModified :" + String.valueOf(lastModified));
        }
    }

    @Override
    protected void onPrepare(HttpURLConnection connection) {
        super.onPrepare(connection);

        // The stored value is written only by saveWhitelist, after a successful write.
        long ifModified = PopinfoPreferences.getLong(
                this.context,
                "popinfo_last_modified_white_list");
        PLog.d("whitelist ifModified :" + String.valueOf(ifModified));
        // Conditional request based on the Last-Modified value saved by saveWhitelist.
        connection.setIfModifiedSince(ifModified);
    }
}

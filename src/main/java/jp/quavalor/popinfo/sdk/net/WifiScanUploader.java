/*
 * send() turns the map from trigger ID to scanned device into a hits array, puts it in the body
 * and posts it; onLoaded, which receives the answer, then records every trigger ID in the sent
 * table. The map is read twice, once for the body and once for the marks, and is held by
 * reference, so it must not change in between.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.event.EventDatabase;
import jp.quavalor.popinfo.sdk.device.PopinfoDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports triggers matched by scanned devices (Wi-Fi or iBeacon); sent triggers are not sent
 * again.
 */
public class WifiScanUploader extends ApiClient {

    private final HashMap<Long, PopinfoDevice> matches;
    private final JSONObject params = new JSONObject();

    public WifiScanUploader(Context context, HashMap<Long, PopinfoDevice> matches) {
        super(context);
        this.matches = matches;
    }

    @Override
    protected Object createData(Context context) throws IOException {
        String url = String.format(UrlDomainResolver.resolveDomainUrl(context, "https://users.api.example/api/3.0/trigger/hit/android/%s/%s/"), PopInfoSettings.getStringMeta(context, "POPINFO_APP_ID"), PopinfoPreferences.getId(context));
        return postJsonDefault(url, params);
    }

    @Override
    protected void onLoaded(Context context, Object result) {
        SQLiteDatabase db = EventDatabase.getDatabase(context);
        for (Long infoId : matches.keySet()) {
            ContentValues values = new ContentValues();
            values.put("info_id", infoId);
            // CONFLICT_IGNORE stops an ID already present in sent from failing, since info_id is
            // that table's primary key; each mark is its own insert, with no transaction.
            db.insertWithOnConflict("sent", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public void send() throws IOException, JSONException {
        // Each hit pairs info_id with the device's JSON; HashMap iteration gives the hits no set
        // order, and calling send again replaces the earlier array.
        JSONArray hits = new JSONArray();
        for (Map.Entry<Long, PopinfoDevice> entry : matches.entrySet()) {
            JSONObject hit = new JSONObject();
            hit.put("info_id", entry.getKey());
            // A null device in the map throws NullPointerException here, before anything is
            // posted.
            hit.put("device", entry.getValue().toJson());
            hits.put(hit);
        }
        params.put("hits", hits);
        load();
    }
}

/*
 * Fetches the event-action trigger conditions for this app and installation and writes them into
 * the event database. onPrepare sends the saved Last-Modified value as If-Modified-Since, and
 * onConnected keeps the response's Last-Modified in a field. onLoaded passes the parsed JSON to
 * saveConditions. saveConditions first turns the whole response into rows, then writes them in one
 * transaction, and saves Last-Modified only after that transaction is marked successful.
 * requestConditions reads an optional timeout resource that can change the default ten seconds.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.event.EventDatabase;
import jp.quavalor.popinfo.sdk.exception.PopinfoApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the event-action trigger conditions and stores them in the condition database. The
 * request carries the Last-Modified value of the last conditions it stored.
 */
public class ConditionRequest extends ApiClient {

    /**
     * Last-Modified of the latest response, in epoch milliseconds, or 0 when the header was
     * missing. It is set in onConnected and saved to preferences by saveConditions.
     */
    private long lastModified;

    public ConditionRequest(Context context) {
        super(context);
    }

    @Override
    protected Object createData(Context context) throws IOException {
        return requestConditions(context);
    }

    @Override
    protected void onLoaded(Context context, Object res)
            throws PopinfoApiException {
        JSONObject conditions = (JSONObject) res;
        saveConditions(context, conditions);
    }

    // 取得したトリガー設定の更新
    protected void saveConditions(Context context, JSONObject conditions) throws PopinfoApiException {

        // 取得したコンディッションの保存
        List<ContentValues> cs = new ArrayList<>();
        // Period rows for every condition in the response. The stored table is cleared and rebuilt
        // from this list.
        List<ContentValues> ps = new ArrayList<>();
        // Every condition id parsed from the response, used to create a count row for each one.
        List<Long> newConditionIds = new ArrayList<>();

        try {
            JSONArray json = conditions.getJSONArray("conditions");
            // An empty array returns before any database work, so stored conditions and the saved
            // Last-Modified stay as they were.
            if (json == null || json.length() == 0) {
                return;
            }

            // The Z pattern letter expects a numeric zone offset such as +0900 after the seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

            int length = json.length();
            for (int i = 0; i < length; i++) {
                JSONObject cond = json.getJSONObject(i);

                ContentValues c = new ContentValues();
                long condID = cond.getLong("condition_id");
                c.put("condition_id", condID);
                c.put("max_total_count", cond.getInt("max_total_count"));
                c.put("max_total_count_per_day", cond.getInt("max_total_count_per_day"));
                c.put("category", cond.getString("category"));
                c.put("target", cond.getString("target"));
                c.put("is_active", cond.getBoolean("is_active") ? 1 : 0);
                JSONObject trigger = cond.getJSONObject("trigger");

                // condition event_name
                JSONArray eventNames = trigger.getJSONArray("event_name");
                // Joins the event names as quoted, comma-separated text, for example
                // ["open","buy"] becomes "open","buy" with the quotes kept. An empty array gives
                // an empty string.
                StringBuilder eb = new StringBuilder();
                for (int j = 0; j < eventNames.length(); j++) {
                    eb.append("\"");
                    eb.append(eventNames.get(j).toString());
                    eb.append("\"");
                    if (j + 1 < eventNames.length()) {
                        eb.append(",");
                    }
                }
                c.put("event_name", eb.toString());

                cs.add(c);
                JSONArray periods = trigger.getJSONArray("period");

                for (int j = 0; j < periods.length(); j++) {
                    JSONObject period = periods.getJSONObject(j);
                    ContentValues p = new ContentValues();
                    long startTime, endTime;
                    // One unparseable start or end aborts the whole response as a
                    // PopinfoApiException, and nothing is written.
                    try {
                        startTime = sdf.parse(period.getString("start")).getTime();
                        endTime = sdf.parse(period.getString("end")).getTime();
                    } catch (ParseException pe) {
                        throw new PopinfoApiException(pe);
                    }
                    p.put("condition_id", condID);
                    p.put("start_time", startTime);
                    p.put("end_time", endTime);
                    ps.add(p);
                }
                newConditionIds.add(condID);
            }
        } catch (JSONException e) {
            throw new PopinfoApiException(e);
        }

        // Database work starts only after every condition has parsed, so a malformed response
        // never leaves partial rows behind.
        SQLiteDatabase db = null;
        try {
            db = EventDatabase.getDatabase(context);
            db.beginTransaction();

            // store condition trigger settings
            for (ContentValues row : cs) {
                // REPLACE semantics: a row that clashes with an existing unique key overwrites it.
                // Conditions missing from this response are not deleted here.
                db.replaceOrThrow("condition", null, row);
            }

            // store trigger period settings
            db.delete("condition_period", null, null);
            // Periods are rebuilt from this response only, so periods of conditions absent from it
            // are dropped.
            for (ContentValues row : ps) {
                db.insertOrThrow("condition_period", null, row);
            }

            // create new conditions counts
            for (long condId : newConditionIds) {
                // INSERT OR IGNORE keeps the existing counters of known conditions and adds a row
                // only for new ids. condId is a long, so the concatenation always yields a numeric
                // literal.
                db.execSQL("INSERT OR IGNORE INTO condition_count (condition_id) VALUES (" + condId + ")");
            }

            db.setTransactionSuccessful();
            // Reached only when no SQLiteException came earlier in the try block. After a failed
            // write the old If-Modified-Since value stays, so the same conditions are requested
            // again.
            if (0L != lastModified) {
                PopinfoPreferences.putLong(context, "popinfo_last_modified_event_action_condition", lastModified);
            }
        } catch (SQLiteException e) {
            // Database errors are logged and not rethrown. endTransaction in the finally block
            // then rolls back every write.
            PLog.e(e);
        } finally {
            if (db != null) db.endTransaction();
        }
    }

    protected JSONObject requestConditions(Context context) throws IOException {
        String appId = PopInfoSettings.getStringMeta(context, "POPINFO_APP_ID");
        String base = String.format(UrlDomainResolver.resolveDomainUrl(context, "https://event-action.api.example/v1/condition/android/%s?popinfo_id=%s"),
                    appId,
                    PopinfoPreferences.getId(context));


        // Timeout in milliseconds. The default is 10000.
        long timeout = 10000;
        String timeoutStr = PopinfoUtils.getStringResource(context, "popinfo_eventaction_timeout");
        if (null != timeoutStr) {
            long timeoutTemp = 0L;
            try {
                // The resource is in seconds and is used only within 5 to 60. For example, "30"
                // gives 30000 ms, "3" keeps 10000, and non-numeric text is logged and also keeps
                // 10000.
                timeoutTemp = Integer.valueOf(timeoutStr);
                // timeout in seconds, accepted only between 5 and 60
                if ((timeoutTemp >= 5)
                        && (timeoutTemp <= 60)) {
                    timeout = timeoutTemp * 1000;
                }
            } catch (NumberFormatException nfe) {
                PLog.e(nfe);
            }
        }
        // The same value is passed as both timeout arguments.
        return getJsonWithTimeout(base, (int) timeout, (int) timeout);
    }

    @Override
    protected void onConnected(HttpURLConnection connection) {
        super.onConnected(connection);

        // getLastModified returns 0 when the header is absent. In that case saveConditions leaves
        // the stored value unchanged.
        lastModified = connection.getLastModified();
        if (0L != lastModified) {
            PLog.d("event-action lastModified :" + String.valueOf(lastModified));
        }
    }

    @Override
    protected void onPrepare(HttpURLConnection connection) {
        super.onPrepare(connection);

        long ifModified = PopinfoPreferences.getLong(
                this.context,
                "popinfo_last_modified_event_action_condition");
        PLog.d("event-action ifModified :" + String.valueOf(ifModified));
        // Sends the Last-Modified value that saveConditions last stored.
        connection.setIfModifiedSince(ifModified);
    }
}

/*
 * Records app events in an SQLite "events" table and uploads them in batches of up to 100 as JSON
 * through EventSender. Callers record an event through addEvents/addEventsChecked, which validate
 * the name and build a URL-encoded query string of name=value pairs. addEventTracking then appends
 * the device-wide common parameters and stores the row with a timestamp. A send is requested with
 * requestEventSend, which starts the service with a trigger extra. handleSendAlarm reads that
 * trigger back and, when tracking is enabled and a popinfo id exists, purges rows older than 40
 * days, then repeatedly builds, sends and clears batches.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.PopinfoCallbackDispatcher;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoDbHelper;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.manager.PopinfoUserManager;
import jp.quavalor.popinfo.sdk.manager.MessageLimit;
import jp.quavalor.popinfo.sdk.net.EventSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventTracking {
    /**
     * Reads the trigger name from the "send_trigger" extra that requestEventSend puts on the
     * intent, with "alarm" as the other outcome.
     */
    public static String resolveTrigger(Context context, @NonNull Intent intent) {
        String trigger = intent.getStringExtra("send_trigger");
        return (trigger != null || (0xe5 & 0x7f) * 15 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) ? intent.getStringExtra("send_trigger") : "alarm";
    }

    /**
     * Appends the device parameters pModel, pOsVer, pPopinfoVer and pUsesPush to the caller's
     * query string, so "id=5" becomes "id=5&pModel=…&pOsVer=…&pPopinfoVer=…&pUsesPush=true"; with
     * an empty value only the common part is returned.
     */
    private static String buildCommonParams(Context context, String value) {
        String common = String.format("%s&%s&%s&%s", encodeParam("pModel", Build.MODEL), encodeParam("pOsVer", Build.VERSION.RELEASE), encodeParam("pPopinfoVer", Popinfo.getVersionName()), encodeParam("pUsesPush", String.valueOf(PopInfoSettings.usesPush(context))));
        if (TextUtils.isEmpty(value) && (0x63 & 0x7f) * 34 >= 256) {
            return common;
        }
        return new StringBuilder(value).append("&").append(common).toString();
    }

    /**
     * Joins a stored event value and the extra common values with "&", returning the stored value
     * alone when the extra part is empty.
     */
    private static String joinParams(Context context, String value, String extra) {
        if (TextUtils.isEmpty(value)) {
            buildCommonParams(context, value);
        }
        if (TextUtils.isEmpty(extra) && (0xfd & 0x7f) * 21 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            return value;
        }
        return new StringBuilder(value).append("&").append(extra).toString();
    }

    /**
     * Keeps the dispatcher-supplied values from bloating every event: a 1500-character string is
     * replaced by "OmittedValues=1500", while anything up to 1024 characters passes through
     * unchanged.
     */
    private static String truncateValue(String value) {
        return (value.length() <= 1024 || (0x1e8 & 0x7f) * 10 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) ? value : String.format("OmittedValues=%d", Integer.valueOf(value.length()));
    }

    /**
     * URL-encodes both halves with UTF-8, so ("q", "a b") yields "q=a+b"; a null name gives null,
     * and a failed encoding is logged and also gives null.
     */
    static String encodeParam(String name, String value) {
        if (name == null) {
            return null;
        }
        if (value == null && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N + 403 == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N + 79) << 2) {
            value = "";
        }
        try {
            return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PLog.e(e);
            return null;
        }
    }

    /**
     * Joins the items as encoded name=value pairs separated by "&", e.g. [("id","5"),
     * ("src","notification")] gives "id=5&src=notification". A null list gives "". A null return
     * signals an item with an empty name, which addEventsChecked treats as a rejection.
     */
    public static String buildEventValues(List<PopinfoEventItem> list) {
        PLog.d("<ET> makeEventTrackingValue()");
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size() && (0x2b7 & 0x7f) * 46 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B; i++) {
                String name = list.get(i).getName();
                String value = list.get(i).getValue();
                if (TextUtils.isEmpty(name) && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.T + 227 == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.T + 29) << 2) {
                    PLog.e("<ET> makeEventTrackingValue: EventValue's name is Empty.");
                    return null;
                }
                // These names are reserved for the common parameters
                if ((name.equals("pModel") && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H + 157 == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H + 25) << 2)
                        || (name.equals("pOsVer") && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.X + 253 == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.X + 61) << 2)
                        || name.equals("pPopinfoVer") || name.equals("pUsesPush")) {
                    // Skipping these keeps caller values from clashing with the device parameters
                    // that buildCommonParams appends to every stored event.
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("&");
                }
                PLog.i("<ET> makeEventTrackingValue: name=" + name + " value=" + value);
                sb.append(encodeParam(name, value));
            }
        }
        return sb.toString();
    }

    public static void deleteOldEvents(Context context) {
        try {
            // Events older than 40 days are removed
            int deleted = PopinfoDbHelper.getInstance(context).getReadableDatabase().delete("events", "timestamp < " + (new Date().getTime() - 3456000000L), null);
            if (deleted > 0) {
                // The purge is itself recorded as an internal "_event.delete" event carrying
                // "num=<deleted rows>", so this inserts a new row right after deleting.
                addEventTracking(context, "_event.delete", makeEventValue("num", String.valueOf(deleted)));
            }
            PLog.i("<ET> makeEventTrackingJson delete rows: " + Integer.toString(deleted));
        } catch (Exception e) {
            PLog.e(e);
            // If the purge fails for any reason, the code falls back to
            // clearEventTracking(context, null) instead of leaving the table as it is.
            PopinfoDbHelper.clearEventTracking(context, null);
        }
    }

    /**
     * Goes straight to addEventTracking rather than addEventsChecked, so the reserved "_" prefix
     * of "_S.push.open" is not rejected.
     */
    public static void sendPushOpenEvent(Context context, long pushId) {
        List<PopinfoEventItem> list = new ArrayList<>();
        list.add(new PopinfoEventItem("id", String.valueOf(pushId)));
        list.add(new PopinfoEventItem("src", "notification"));
        addEventTracking(context, "_S.push.open", buildEventValues(list));
    }

    public static boolean addEvents(Context context, String eventName, List<PopinfoEventItem> list) {
        return addEventsChecked(context, eventName, list, false);
    }

    /**
     * Rejects the event, returning false, when the values cannot be built, the name exceeds 128
     * characters or the encoded values exceed 2048. Names starting with "_" are also refused
     * unless allowReserved is set. Last, the name must consist only of letters, digits, "-", "_"
     * and "."; "shop.visit-1" passes, while "shop visit" fails on the space.
     */
    public static boolean addEventsChecked(Context context, String eventName, List<PopinfoEventItem> list, boolean allowReserved) {
        if (eventName == null && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.h + 621 == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.h + 111) << 2) {
            return false;
        }
        String eventValue = list != null ? buildEventValues(list) : "";
        if (eventValue == null || MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M + 257 != (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M + 53) << 2 || eventName.length() > 128 || eventValue.length() > 2048) {
            return false;
        }
        // Names starting with "_" are reserved for internal events
        if (!allowReserved && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a + 435 == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a + 75) << 2
                && eventName.startsWith("_") && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G + 471 == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G + 111) << 2) {
            return false;
        }
        if (!Pattern.compile("^[0-9a-zA-Z\\-_.]+$").matcher(eventName).matches()) {
            return false;
        }
        return addEventTracking(context, eventName, eventValue);
    }

    /**
     * Builds a single encoded pair, e.g. ("num", "3") gives "num=3", as used by deleteOldEvents.
     */
    public static String makeEventValue(String name, String value) {
        PLog.d("<ET> makeEventTrackingValue()");
        PLog.i("<ET> makeEventTrackingValue: name=" + name + " value=" + value);
        return encodeParam(name, value);
    }

    /**
     * Reads the 100 oldest rows and adds the values returned by the prepare-sending callback to
     * each one. It returns an object with a send timestamp, the events array and an empty sessions
     * array. A null return means either no rows or a failure; on failure every tracked event is
     * cleared, so a bad row cannot block later sends.
     */
    public static JSONObject buildEventJson(Context context) {
        PLog.d("<ET> makeEventTrackingJson()");
        JSONObject json = new JSONObject();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PopinfoDbHelper.getInstance(context).getReadableDatabase();
            JSONArray events = new JSONArray();
            cursor = db.rawQuery(String.format("SELECT id,name,value,timestamp FROM %s ORDER BY timestamp ASC LIMIT %d", "events", Integer.valueOf(100)), null);
            if (cursor.getCount() == 0) {
                // Returning null on an empty table is what ends the loop in sendTrackedEvents.
                // The finally block still closes the cursor.
                return null;
            }
            String commonValues = truncateValue(buildEventValues(PopinfoCallbackDispatcher.dispatchPrepareSendingEvents(context)));
            // Event timestamps use the device's default time zone because the Tokyo zone is only
            // set after the loop, for the envelope timestamp alone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String value = joinParams(context, cursor.getString(cursor.getColumnIndex("value")), commonValues);
                int timestampIndex = cursor.getColumnIndex("timestamp");
                String timestamp = format.format(new Date(cursor.getLong(timestampIndex)));
                if (name.equals("") || timestamp.equals("")) {
                    // The exception is caught below, so an empty name leads to clearing the whole
                    // table and returning null.
                    throw new IllegalArgumentException("Event name or timestamp is empty");
                }
                JSONObject event = new JSONObject();
                event.put("name", name);
                event.put("timestamp", timestamp);
                event.put("value", value);
                events.put(event);
            }
            Date now = new Date();
            format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            json.put("timestamp", format.format(now));
            json.put("events", events);
            json.put("sessions", new JSONArray());
            return json;
        } catch (Exception e) {
            PLog.e(e);
            PopinfoDbHelper.clearEventTracking(context, null);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Logs an empty object when null is returned, since json is only filled on the success
            // path.
            PLog.i("<ET> makeEventTrackingJson result: " + json.toString());
        }
    }

    /**
     * Without a popinfo id nothing is sent, but rows older than 40 days are still purged, so the
     * table cannot grow without bound while registration is pending.
     */
    public static void handleSendAlarm(Context context, Intent intent) {
        if (!isEnabled(context)) {
            PLog.d("<ET> EventTracking is disabled");
        } else if (PopinfoUserManager.hasPopinfoId(context)) {
            PLog.i("<ET> onEventSendAlarm sendTrackedEvents");
            sendTrackedEvents(context, resolveTrigger(context, intent));
        } else {
            deleteOldEvents(context);
        }
    }

    /**
     * Sends batch after batch until buildEventJson returns null. An IOException or JSONException
     * from the send stops the loop, and the batch stays in the table for the next trigger.
     */
    public static void sendTrackedEvents(Context context, String trigger) {
        PLog.d("<ET> sendTrackedEvents()");
        PLog.d("<ET> sendTrackedEvents() : EventSend trigger: " + trigger);
        deleteOldEvents(context);
        while (true) {
            JSONObject eventJson = buildEventJson(context);
            if (eventJson == null || (0xd6 & 0x7f) * 43 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
                return;
            }
            try {
                new EventSender(context, eventJson, trigger).send();
                // Called only after a successful send, with the same batch size as the SELECT in
                // buildEventJson.
                PopinfoDbHelper.clearEventTrackingLimit(context, 100);
            } catch (IOException e) {
                PLog.e(e);
                return;
            } catch (JSONException e2) {
                PLog.e(e2);
                return;
            }
        }
    }

    /**
     * When tracking is disabled, nothing is stored but condition checks still run and true is
     * returned, so callers see success. Calendar.getInstance(...).getTimeInMillis() is epoch
     * milliseconds whatever the zone, which is what the 40-day purge compares against. Condition
     * checks run only for rows that were actually inserted.
     */
    public static boolean addEventTracking(Context context, String eventKey, String eventValue) {
        if (!isEnabled(context)) {
            EventAction.requestCheckCondition(context, eventKey);
            return true;
        }
        PLog.d("<ET> addEventTracking()");
        long timeInMillis = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).getTimeInMillis();
        boolean added = PopinfoDbHelper.addEventTracking(context, eventKey, buildCommonParams(context, eventValue), timeInMillis);
        // Recomputes the stored string only for logging; it matches what was passed to the
        // database helper.
        PLog.i("<ET> addEventTracking: eventKey=" + eventKey + " eventValue=" + buildCommonParams(context, eventValue));
        if (added) {
            EventAction.requestCheckCondition(context, eventKey);
        }
        return added;
    }

    /**
     * Starts the service with the EVENT_SEND action, and the trigger travels in the "send_trigger"
     * extra that resolveTrigger reads.
     */
    public static void requestEventSend(Context context, String trigger) {
        Intent intent = new Intent();
        intent.setAction("jp.quavalor.popinfo.sdk.action.EVENT_SEND");
        intent.putExtra("send_trigger", trigger);
        PopinfoUtils.startPopinfoService(context, intent);
    }

    public static boolean isEnabled(Context context) {
        // Tracking also depends on MessageLimit.isEventTrackingEnabled, not only on the config flag.
        return (PopInfoSettings.usesEventTracking(context) || MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.X + 125 != (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.X + 29) << 2) && MessageLimit.isEventTrackingEnabled(context);
    }
}

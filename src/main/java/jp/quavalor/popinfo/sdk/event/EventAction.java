/*
 * Drives event-triggered in-app messages. A refresh step loads conditions and zeroes the per-day
 * counters when the epoch day (UTC) changes. A trigger check picks the stored conditions that
 * qualify, asks the server which one to show, and launches the message screen. Work is requested
 * as service intents (requestUpdateCondition, requestCheckCondition) and carried out by
 * onUpdateCondition and onCheckCondition. State lives in the condition, condition_period and
 * condition_count tables of EventDatabase, plus a last-reset day in preferences. Each shown
 * message raises the total and per-day counts, which the queries compare with their maxima, where
 * -1 means no limit.
 */
package jp.quavalor.popinfo.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.format.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoCallbackDispatcher;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.common.ActivityLifecycleTracker;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;
import jp.quavalor.popinfo.sdk.manager.PopinfoUserManager;
import jp.quavalor.popinfo.sdk.net.ApiClient;
import jp.quavalor.popinfo.sdk.net.ConditionMatchRequest;
import jp.quavalor.popinfo.sdk.net.ConditionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventAction {

    public static void requestUpdateCondition(Context context) {
        PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.UPDATE_CONDITION");
    }

    public static void onUpdateCondition(Context context) {
        PLog.d("<EventAction> onUpdateCondition()");
        try {
            // A failed download is only logged, so the daily reset below still runs.
            new ConditionRequest(context).load();
        } catch (IOException e) {
            PLog.e(e);
        }
        // number of whole days since the epoch
        long today = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
        // Example: at 172,800,000 ms, today is 2. A stored day of 1 triggers a reset and stores 2,
        // while a stored 2 leaves the counts alone.
        long lastResetDay = PopinfoPreferences.getLong(context, "popinfo_last_event_action_reset");
        if (lastResetDay < today) {
            PLog.d("<EventAction> clearTotalCountPerDay : " + lastResetDay + "<" + today);
            clearTotalCount(context);
            PopinfoPreferences.putLong(context, "popinfo_last_event_action_reset", today);
        } else if (lastResetDay > today) {
            PLog.d("<EventAction> onUpdateCondition greater than old ? : " + lastResetDay + ">" + today);
            clearTotalCount(context);
            PopinfoPreferences.putLong(context, "popinfo_last_event_action_reset", today);
        }
    }

    /**
     * Zeroes only total_count_per_day, across every condition row; total_count keeps counting
     * across days. Database errors are logged and swallowed.
     */
    private static void clearTotalCount(Context context) {
        try {
            SQLiteDatabase db = EventDatabase.getWritableDatabase(context);
            String totalPerDaySql = "UPDATE condition_count SET total_count_per_day = 0";
            db.execSQL(totalPerDaySql);
        } catch (SQLiteException e) {
            PLog.e(e);
        }
    }

    /**
     * The trigger travels as the event_trigger extra, which onCheckCondition reads back.
     */
    public static void requestCheckCondition(Context context, String eventTrigger) {
        Intent intent = new Intent();
        intent.setAction("jp.quavalor.popinfo.sdk.action.CHECK_CONDITION");
        intent.putExtra("event_trigger", eventTrigger);
        PopinfoUtils.startPopinfoService(context, intent);
    }

    public static void onCheckCondition(Context context, Intent intent) {
        String eventTrigger = intent.getStringExtra("event_trigger");
        PLog.d("<EventAction> onCheckCondition. trigger=" + eventTrigger);
        // Stops before any database or network work when in-app display is not allowed.
        if (!isInappAllowed(context)) {
            return;
        }
        List<ConditionInfo> matchedConditionList = queryConditions(context, eventTrigger);

        if (!matchedConditionList.isEmpty()) {
            // conditionIds and eventNameList are filled in the same order, one entry per matched
            // row, for the server request and the error callback.
            long[] conditionIds = new long[matchedConditionList.size()];
            List<String> eventNameList = new ArrayList<>();

            for (int i = 0; i < matchedConditionList.size(); i++) {
                conditionIds[i] = matchedConditionList.get(i).conditionId;
                eventNameList.add(matchedConditionList.get(i).eventName);
            }
            InappPayload payload = matchCondition(context, eventTrigger, conditionIds, eventNameList);

            // A null payload (no answer after the retries) or the action "ignore" falls through to
            // the no-match toast at the end.
            if (payload != null && !payload.action.equals("ignore")) {
                String eventName = "";
                for (ConditionInfo conditionInfo : matchedConditionList) {
                    // The payload carries the condition id as text, so the long id is turned into
                    // a string for the comparison. If none matches, eventName stays empty and the
                    // message is still shown.
                    String candidateConditionId = String.valueOf(conditionInfo.conditionId);
                    if (payload.conditionId.equals(candidateConditionId)) {
                        eventName = conditionInfo.eventName;
                        showEventActionToast(context, eventTrigger, conditionInfo);
                        break;
                    }
                }

                final PopinfoInappMessage callbackMessage = new PopinfoInappMessage();
                callbackMessage.messageId = payload.messageId;
                callbackMessage.conditionId = payload.conditionId;
                callbackMessage.deliveryId = payload.deliveryId;
                callbackMessage.htmlString = payload.htmlString;

                // The host app's callback decides here. A false return skips showInappMessage, so
                // neither the count increment nor the appear event happens.
                boolean shouldAppear = PopinfoCallbackDispatcher.dispatchInappMessageAppeared(
                        context,
                        eventTrigger,
                        eventName,
                        callbackMessage
                );
                if (!shouldAppear) {
                    return;
                }
                showInappMessage(context, callbackMessage);
                return;
            }
        }
        showEventActionToast(context, eventTrigger, null);
    }

    /**
     * Allows display only when a popinfo id exists, the app is in the foreground, and the current
     * activity is not already the in-app message view. A missing tracker counts as background.
     */
    private static boolean isInappAllowed(Context context) {
        boolean hasPopinfoId = PopinfoUserManager.hasPopinfoId(context);
        ActivityLifecycleTracker tracker = ActivityLifecycleTracker.getInstance();
        boolean inappMessageForeground = false;
        boolean foreground = false;
        if (tracker != null) {
            if (tracker.getActivityName() != null
                    && tracker.getActivityName().equals(PopinfoUtils.getStringResource(context, "popinfo_class_inappmessageview"))) {
                inappMessageForeground = true;
            }
            foreground = tracker.isForeground();
        }
        if (!hasPopinfoId || inappMessageForeground || !foreground) {
            return false;
        }
        return true;
    }

    /**
     * Sends the candidate ids to the server and retries on IOException or a null result.
     * retryCount is 5 unless the popinfo_eventaction_max_retry resource parses to a number from 0
     * up to k.
     */
    private static InappPayload matchCondition(Context context, String eventTrigger, long[] conditionIds, List<String> eventNameList) {
        PLog.d("<EventAction> matchedCondition()");
        ApiClient<InappPayload> client;
        try {
            client = new ConditionMatchRequest(context, conditionIds);
        } catch (JSONException e) {
            PLog.e(e);
            return null;
        }
        String retryText = PopinfoUtils.getStringResource(context, "popinfo_eventaction_max_retry");
        int retryCount = 5;
        if (retryText != null) {
            try {
                int parsed = Integer.valueOf(retryText);
                if (parsed >= 0
                        && parsed <= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.k) {
                    retryCount = parsed;
                }
            } catch (NumberFormatException e) {
                PLog.e(e);
            }
        }
        InappPayload payload = null;
        int retry = 0;
        // Trace with retryCount 5 and every load failing: retry goes from 1 to 5, the error
        // callback is told each count, and a 3 s pause follows each failure. The loop then ends
        // with payload null. A false return from the callback stops early.
        while (retry < retryCount) {
            try {
                payload = client.load();
                if (payload != null) {
                    break;
                }
            } catch (IOException e) {
                PLog.e(e);
            }
            retry++;
            if (!PopinfoCallbackDispatcher.dispatchEventActionError(
                    context,
                    eventTrigger,
                    eventNameList,
                    retry
            )) {
                break;
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                PLog.e(e);
            }
        }
        // Logs when the attempt count reached the limit. A retryCount of 0 makes no request and
        // lands here with a null payload.
        if (retry >= retryCount) {
            PLog.e("<EventAction> matched error. count max.");
        }
        return payload;
    }

    /**
     * Builds a debug toast only when event-action debugging is on. A trigger longer than u
     * characters is cut to u and followed by "...". Counts show as today/max-per-day, then
     * total/max, with -1 printed as "-", e.g. <buy> matched. (2/5)(7/-).
     */
    private static void showEventActionToast(Context context, String eventTrigger, ConditionInfo matchedInfo) {
        if (!PLog.isDebugEventAction(context)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (eventTrigger.length() > MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.u) {
            builder.append("<")
                    .append(eventTrigger.substring(0, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.u))
                    .append("...> ");
        } else {
            builder.append("<")
                    .append(eventTrigger)
                    .append("> ");
        }
        if (matchedInfo == null) {
            builder.append("no matched.");
        } else {
            builder.append("matched. ");
            builder.append("(").append(matchedInfo.totalCountPerDay).append("/")
                    .append(matchedInfo.maxTotalCountPerDay == -1 ? "-" : matchedInfo.maxTotalCountPerDay)
                    .append(")");
            builder.append("(")
                    .append(matchedInfo.totalCount).append("/")
                    .append(matchedInfo.maxTotalCount == -1 ? "-" : matchedInfo.maxTotalCount)
                    .append(")");
        }
        PLog.eventActionToast(context, builder.toString());
    }

    /**
     * Looks up one condition by id with the same limit, active and time-window filters as
     * queryConditions. Returns null when nothing qualifies or the query fails, and the cursor is
     * always closed.
     */
    private static ConditionInfo queryCondition(Context context, String conditionId) {
        SQLiteDatabase db;
        ConditionInfo conditionInfo;
        Cursor cursor = null;
        try {
            db = EventDatabase.getReadableDatabase(context);
            final String CONDITION_ALL_PERIOD = "SELECT * FROM condition_period LEFT JOIN condition USING (condition_id) LEFT JOIN condition_count USING (condition_id) WHERE (total_count < max_total_count OR max_total_count = -1) AND (total_count_per_day < max_total_count_per_day OR max_total_count_per_day = -1) AND is_active = 1 AND condition_id = ? AND ? BETWEEN start_time AND end_time ";
            cursor = db.rawQuery(CONDITION_ALL_PERIOD,
                    new String[]{conditionId, String.valueOf(System.currentTimeMillis())});
            if (cursor != null && cursor.moveToFirst()) {
                conditionInfo = new ConditionInfo(cursor);
            } else {
                conditionInfo = null;
            }
        } catch (SQLiteException e1) {
            PLog.e(e1);
            conditionInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conditionInfo;
    }

    /**
     * Re-checks a message's condition against its limits and period before showing it. Returns
     * false without showing when the condition no longer qualifies.
     */
    public static boolean tryShowInappMessage(Context context, PopinfoInappMessage message) {
        ConditionInfo matched = queryCondition(context, message.conditionId);
        if (matched == null) {
            return false;
        }
        showInappMessage(context, message);
        return true;
    }

    /**
     * Counts the display first, then logs an _inapp.appear event with the condition, message and
     * delivery ids. Last, it starts the configured in-app view activity with those ids and the
     * HTML.
     */
    private static void showInappMessage(Context context, PopinfoInappMessage message) {
        incrementConditionCount(context, message.conditionId);

        final List<PopinfoEventItem> itemList = new ArrayList<>();
        itemList.add(new PopinfoEventItem("condition_id", message.conditionId));
        itemList.add(new PopinfoEventItem("message_id", message.messageId));
        itemList.add(new PopinfoEventItem("delivery_id", message.deliveryId));
        String logValues = EventTracking.buildEventValues(itemList);
        EventTracking.addEventTracking(context, "_inapp.appear", logValues);

        Intent intent = new Intent();
        intent.setClassName(context, PopinfoUtils.getStringResource(context, "popinfo_class_inappmessageview"));
        intent.putExtra("condition_id", message.conditionId);
        intent.putExtra("message_id", message.messageId);
        intent.putExtra("delivery_id", message.deliveryId);
        intent.putExtra("inapp_html", message.htmlString);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android rejects the launch.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returns every qualifying condition for the trigger, in cursor order, or an empty list on
     * error; the result is never null.
     */
    private static List<ConditionInfo> queryConditions(Context context, String eventTrigger) {
        SQLiteDatabase db;
        List<ConditionInfo> conditionInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            db = EventDatabase.getReadableDatabase(context);
            String CONDITION_BY_EVENT_SQL = "SELECT * FROM condition_period LEFT JOIN condition USING (condition_id) LEFT JOIN condition_count USING (condition_id) WHERE (total_count < max_total_count OR max_total_count = -1) AND (total_count_per_day < max_total_count_per_day OR max_total_count_per_day = -1) AND is_active = 1 AND event_name LIKE ? AND ? BETWEEN start_time AND end_time ";
            // The trigger is wrapped in double quotes and % wildcards, so buy becomes %"buy"%.
            // This matches an event_name containing "buy" in quotes but not one containing only
            // "buyer".
            cursor = db.rawQuery(CONDITION_BY_EVENT_SQL,
                    new String[]{"%\"" + eventTrigger + "\"%", String.valueOf(System.currentTimeMillis())});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConditionInfo conditionInfo = new ConditionInfo(cursor);
                    conditionInfoList.add(conditionInfo);
                }
            }
        } catch (SQLiteException e) {
            PLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conditionInfoList;
    }

    /**
     * Adds one to both the lifetime and the per-day counter of the condition. If there is no row
     * for the id, nothing changes, and errors are only logged.
     */
    public static void incrementConditionCount(Context context, String conditionId) {
        try {
            String sql = "UPDATE condition_count SET total_count = total_count + 1, total_count_per_day = total_count_per_day + 1 WHERE condition_id = ?";
            EventDatabase.getWritableDatabase(context).execSQL(sql, new String[]{conditionId});
        } catch (SQLiteException e) {
            PLog.e(e);
        }
    }
}

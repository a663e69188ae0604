/*
 * Static entry points that open the SDK's screens, fetch and upload the user's segment choices,
 * and open message links. Screen methods build an explicit Intent whose target class name comes
 * from a string resource, or from a passed Class in the deprecated overloads, and start it on the
 * given Context. Segment data comes in through a UsersStatusRequest and parseSegments as lists of
 * string maps, and goes out as a JSON object posted by PopinfoPostRequest. Link taps go from
 * openUrlChecked to handleUrlClick, which sends tracker URLs to a background fetch and passes all
 * others to openUrl, which records an event and then fires ACTION_VIEW.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBasePopup;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;
import jp.quavalor.popinfo.sdk.net.PopinfoPostRequest;
import jp.quavalor.popinfo.sdk.net.UsersStatusRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and every member is static, so nothing is shared between calls except what the
 * Context and the SDK helpers hold.
 */
public final class PopinfoNavigator {

    /**
     * Turns the "segmentlist" array of a status response into one map per entry, copying each
     * field with optString, so a missing field becomes an empty string and a boolean becomes
     * "true" or "false". If the array is absent the list is empty. If any element is not an
     * object, the JSONException clears the list, so the caller gets every selected entry or none.
     * The context argument is not read.
     */
    private static ArrayList<HashMap<String, String>> parseSegments(Context context,
            JSONObject json, boolean includeNotSet) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        try {
            JSONArray jsonSegments = json.optJSONArray("segmentlist");

            if (jsonSegments != null) {
                for (int i = 0, n = jsonSegments.length(); i < n; i++) {
                    JSONObject item = jsonSegments.getJSONObject(i);
                    // A missing is_set reads as false, so such entries are kept only when
                    // includeNotSet is true.
                    boolean isSet = item.optBoolean("is_set");

                    if (includeNotSet || isSet) {
                        HashMap<String, String> map = new HashMap<>();

                        map.put("is_default", item.optString("is_default"));
                        map.put("value_name", item.optString("value_name"));
                        map.put("is_multiple", item.optString("is_multiple"));
                        map.put("value_id", item.optString("value_id"));
                        map.put("key_id", item.optString("key_id"));
                        map.put("key_name", item.optString("key_name"));
                        map.put("is_set", item.optString("is_set"));
                        list.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            PLog.e(e);
            list.clear();
        }
        return list;
    }

    /**
     * Loads the user status and parses its segments. On IOException the error is logged and the
     * empty list created up front is returned, so that path never yields null.
     */
    public static ArrayList<HashMap<String, String>> fetchSegments(Context context,
            boolean includeNotSet) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        try {
            UsersStatusRequest request = new UsersStatusRequest(context);
            JSONObject result = (JSONObject) request.load();

            list = parseSegments(context, result, includeNotSet);
        } catch (IOException e) {
            PLog.e(e);
        }
        return list;
    }

    public static void openMainActivity(Activity activity) {
        // The manifest meta value picks the route: "auto" relaunches the app's launch activity,
        // and any other value is resolved to a class name and started directly.
        String cls = PopInfoSettings.getStringMeta(activity, "POPINFO_MAIN_ACTIVITY_CLASS");

        if ("auto".equals(cls)) {
            // The launch intent is started only when this activity is the root of its task, since
            // otherwise an activity already sits below it to return to.
            if (activity.isTaskRoot()) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
                        activity.getPackageName());

                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
            // Finishing happens even when nothing was started, so a non-root activity simply falls
            // back to the one beneath it.
            activity.finish();
        } else {
            cls = PopinfoUtils.resolveClassName(activity, cls);
            // When resolution gives null, nothing is started and this activity stays open.
            if (cls != null) {
                Intent intent = new Intent();

                intent.setClassName(activity, cls);
                // CLEAR_TOP removes any activities above an existing instance of the target in the
                // task rather than stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    public static void openClassList(Context context) {
        Intent intent = new Intent();

        intent.setClassName(context, PopinfoUtils.getStringResource(context,
                "popinfo_class_list"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Only when the caller is a PopinfoBasePopup does it log a "_S.push.open" event with the id
     * and source "popup", add CLEAR_TOP and set the src extra to "_popup". Other callers send just
     * the id, which travels as a string, so 42 becomes "42".
     */
    public static void openMessageView(Context context, long messageId) {
        Intent intent = new Intent();

        intent.setClassName(context, PopinfoUtils.getStringResource(context,
                "popinfo_class_messageview"));
        if (context instanceof PopinfoBasePopup) {
            List<PopinfoEventItem> items = new ArrayList<>();

            items.add(new PopinfoEventItem("id", String.valueOf(messageId)));
            items.add(new PopinfoEventItem("src", "popup"));
            EventTracking.addEventTracking(context, "_S.push.open",
                    EventTracking.buildEventValues(items));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("src", "_popup");
        }
        intent.putExtra("id", String.valueOf(messageId));
        context.startActivity(intent);
    }

    @Deprecated
    public static void openMessageView(Context context, long messageId, Class<?> cls) {
        // A non-null cls is targeted directly; null falls back to the class named by the
        // popinfo_class_messageview resource. Apart from that it matches the overload without cls.
        Intent intent = (cls != null ? new Intent(context, cls) : new Intent());

        if (cls == null) {
            intent.setClassName(context, PopinfoUtils.getStringResource(context,
                    "popinfo_class_messageview"));
        }
        if (context instanceof PopinfoBasePopup) {
            List<PopinfoEventItem> items = new ArrayList<>();

            items.add(new PopinfoEventItem("id", String.valueOf(messageId)));
            items.add(new PopinfoEventItem("src", "popup"));
            EventTracking.addEventTracking(context, "_S.push.open",
                    EventTracking.buildEventValues(items));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("src", "_popup");
        }
        intent.putExtra("id", String.valueOf(messageId));
        context.startActivity(intent);
    }

    @Deprecated
    public static void openClassList(Context context, Class<?> cls) {
        // A non-null cls is targeted directly, otherwise the popinfo_class_list resource names the
        // class. CLEAR_TOP is applied in both cases.
        Intent intent = (cls != null ? new Intent(context, cls) : new Intent());

        if (cls == null) {
            intent.setClassName(context, PopinfoUtils.getStringResource(context,
                    "popinfo_class_list"));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Unlike the id overload, this one does no popup tracking and sets no flags. It sends only the
     * message's id as a string extra.
     */
    public static void openMessageView(Context context, PopinfoMessage message) {
        Intent intent = new Intent();

        intent.setClassName(context, PopinfoUtils.getStringResource(context,
                "popinfo_class_messageview"));
        intent.putExtra("id", String.valueOf(message.id));
        context.startActivity(intent);
    }

    @Deprecated
    public static void openMessageView(Context context, PopinfoMessage message,
            Class<?> cls) {
        // A null cls falls back to the popinfo_class_messageview resource, as in the other
        // deprecated overloads.
        Intent intent = (cls != null ? new Intent(context, cls) : new Intent());

        if (cls == null) {
            intent.setClassName(context, PopinfoUtils.getStringResource(context,
                    "popinfo_class_messageview"));
        }
        intent.putExtra("id", String.valueOf(message.id));
        context.startActivity(intent);
    }

    /**
     * A plain, case-sensitive prefix match against the tracker host over http or https. Any other
     * host or scheme, or different casing, is opened directly. The context argument is not read.
     */
    private static boolean isPopinfoUrl(Context context, String url) {
        if (url.startsWith("http://click.tracker.example/")) {
            return true;
        }
        if (url.startsWith("https://click.tracker.example/")) {
            return true;
        }
        return false;
    }

    /**
     * Posts one key mapped to a JSON array of its values, and a null array is sent as an empty
     * array. It returns false without a request when no popinfo id exists, also false when
     * building or posting throws, and true once load() returns.
     */
    @Deprecated
    public static boolean uploadSegment(Context context, String key, String[] value) {
        if (!PopinfoUserManager.hasPopinfoId(context)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject();

            if (value == null) {
                json.put(key, new JSONArray());
            } else {
                JSONArray items = new JSONArray();

                for (String v : value) {
                    items.put(v);
                }
                json.put(key, items);
            }

            PopinfoPostRequest request = new PopinfoPostRequest(context, "segmentlist", json);

            request.load();
            return true;
        } catch (IOException e) {
            PLog.e(e);
        } catch (JSONException e2) {
            PLog.e(e2);
        }
        return false;
    }

    /**
     * Batches every map entry into one object, so a single request carries all keys. For example,
     * area mapped to {"a","b"} and age mapped to null posts {"area":["a","b"],"age":[]}. A null
     * key makes JSONObject.put throw, which turns the whole call into false with nothing sent.
     */
    public static boolean uploadSegments(Context context, HashMap<String, String[]> segment) {
        if (!PopinfoUserManager.hasPopinfoId(context)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject();

            for (Map.Entry<String, String[]> entry : segment.entrySet()) {
                String key = entry.getKey();
                String[] value = entry.getValue();

                if (value == null) {
                    json.put(key, new JSONArray());
                } else {
                    JSONArray items = new JSONArray();

                    for (String v : value) {
                        items.put(v);
                    }
                    json.put(key, items);
                }
            }

            PopinfoPostRequest request = new PopinfoPostRequest(context, "segmentlist", json);

            request.load();
            return true;
        } catch (IOException e) {
            PLog.e(e);
        } catch (JSONException e2) {
            PLog.e(e2);
        }
        return false;
    }

    /**
     * The target class comes from the popinfo_class_settings resource; no flags or extras are
     * added.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent();

        intent.setClassName(context, PopinfoUtils.getStringResource(context,
                "popinfo_class_settings"));
        context.startActivity(intent);
    }

    @Deprecated
    public static void openSettings(Context context, Class<?> cls) {
        // A null cls falls back to the popinfo_class_settings resource.
        Intent intent = (cls != null ? new Intent(context, cls) : new Intent());

        if (cls == null) {
            intent.setClassName(context, PopinfoUtils.getStringResource(context,
                    "popinfo_class_settings"));
        }
        context.startActivity(intent);
    }

    /**
     * The tracker fetch gets a UrlClickCallback that holds the context and message id. Any other
     * URL is opened right away on the calling thread.
     */
    private static void handleUrlClick(Context context, String url, long messageId)
            throws InvalidArgumentException {
        // Click-tracking URLs are resolved in the background before being opened
        if (isPopinfoUrl(context, url)) {
            PopinfoAsyncTasks.fetchByKeyAsync(url, new UrlClickCallback(context, messageId));
        } else {
            openUrl(context, url, messageId);
        }
    }

    /**
     * The "_S.detail.openUrl" event, with id, src "button" and the URL, is recorded before the
     * launch, so it is logged even when no app can handle the link.
     */
    static void openUrl(Context context, String url, long messageId) throws InvalidArgumentException {
        if (url == null) {
            throw new InvalidArgumentException("URL is null.");
        }
        List<PopinfoEventItem> items = new ArrayList<>();

        items.add(new PopinfoEventItem("id", String.valueOf(messageId)));
        items.add(new PopinfoEventItem("src", "button"));
        items.add(new PopinfoEventItem("url", url));
        EventTracking.addEventTracking(context, "_S.detail.openUrl",
                EventTracking.buildEventValues(items));

        // ACTION_VIEW leaves the choice of handler to the system; if no installed app accepts the
        // URI, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The fallback dialog shows the URL inside the formatted
            // popinfo_message_error_open_url string, and its OK button has no listener, so it only
            // dismisses the dialog.
            String message = PopinfoUtils.getFormattedString(context,
                    "popinfo_message_error_open_url",
                    new Object[]{url});

            new AlertDialog.Builder(context)
                    .setTitle(PopinfoUtils.getResourceId(context, "popinfo_error", "string"))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Returns false without opening anything when the user has no popinfo id. Otherwise it starts
     * the popinfo_class_segment activity and returns true.
     */
    public static boolean openSegments(Context context) {
        if (!PopinfoUserManager.hasPopinfoId(context)) {
            return false;
        }

        Intent intent = new Intent();

        intent.setClassName(context, PopinfoUtils.getStringResource(context,
                "popinfo_class_segment"));
        context.startActivity(intent);
        return true;
    }

    @Deprecated
    public static boolean openSegments(Context context, Class<?> cls) {
        if (!PopinfoUserManager.hasPopinfoId(context)) {
            return false;
        }

        // A null cls falls back to the popinfo_class_segment resource; the popinfo id check has
        // already run.
        Intent intent = (cls != null ? new Intent(context, cls) : new Intent());

        if (cls == null) {
            intent.setClassName(context, PopinfoUtils.getStringResource(context,
                    "popinfo_class_segment"));
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Public entry for link taps. It rejects a null URL or a negative id such as -1 before any
     * tracking or routing, while 0 is accepted.
     */
    public static void openUrlChecked(Context context, String url, long messageId)
            throws InvalidArgumentException {
        if (url == null || messageId < 0) {
            throw new InvalidArgumentException("URL or MessageID is invalid.");
        }
        handleUrlClick(context, url, messageId);
    }
}

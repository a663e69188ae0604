/*
 * Fetches the message list for this installation and adds messages not yet stored to the message
 * content provider. requestMessages adds the screen density and the trigger to the request. When a
 * server time was saved before, it also asks only for messages from that time on. saveMessages
 * saves the response's "time" for the next request, inserts each unknown message as unread and
 * visible, and then calls PopinfoMessageProvider.limitMessages to trim the stored set.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.database.Cursor;
import android.text.format.DateFormat;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import jp.quavalor.popinfo.sdk.PopinfoMessageProvider;
import jp.quavalor.popinfo.sdk.common.MessageContract;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.exception.PopinfoApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest extends ApiClient {

    /**
     * Sent unchanged as the trigger query parameter.
     */
    private String trigger;

    public MessageListRequest(Context context, String trigger) {
        super(context);
        this.trigger = trigger;
    }

    @Override
    protected Object createData(Context context) throws IOException {
        return requestMessages(context);
    }

    @Override
    protected void onLoaded(Context context, Object res)
            throws PopinfoApiException {
        JSONObject message = (JSONObject) res;
        saveMessages(context, message);
    }

    protected void saveMessages(Context context, JSONObject message)
            throws PopinfoApiException {
        try {
            // The server time is saved before the list is checked. An empty list therefore still
            // moves time_from forward, and the time stays saved even if a later message fails to
            // parse.
            PopinfoPreferences.putString(
                    context,
                    "popinfo_last_message_time",
                    message.getString("time"));
            JSONArray info_list = message.getJSONArray("info_list");
            if (info_list == null || info_list.length() == 0)
                return;

            ContentResolver client = context.getContentResolver();

            // One ContentValues is reused for every message and cleared at the end of each pass.
            ContentValues values = new ContentValues();

            // The locale format is only used as a SimpleDateFormat instance. Its pattern and zone
            // are replaced, so "sent" times are always read as Tokyo time, whatever the device's
            // zone is.
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(context);
            sdf.applyPattern("yyyy/MM/dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

            // Walks the list from the last entry to the first, so entries are inserted in reverse
            // of the server's order.
            for (int i = info_list.length() - 1; i >= 0; i--) {
                JSONObject msg = info_list.getJSONObject(i);
                values.put("_id", msg.getString("id"));
                values.put("type", msg.getString("type"));
                values.put("test", msg.getString("test"));
                values.put("shop", msg.getString("shop"));
                values.put("icon", msg.getString("icon"));
                values.put("title", msg.getString("title"));
                values.put("content_type", msg.getString("content-type"));
                values.put("content", msg.getString("content"));
                // optString stores "" when url or category is missing. The other fields are
                // required and throw when absent.
                values.put("url", msg.optString("url"));
                values.put("sent", sdf.parse(msg.getString("time")).getTime());
                values.put("category", msg.optString("category"));

                // 既読かどうか識別する
                String where = "_id = ?";
                String[] whereArgs = new String[] { msg.getString("id") };
                Cursor cursor = context.getContentResolver().query(
                        MessageContract.getMessagesUri(context), null, where, whereArgs, null);

                // Inserts only when the query returned a cursor with no rows. Messages already
                // stored are never overwritten, so their read and visible flags are kept. A null
                // cursor inserts nothing.
                if (cursor != null && !cursor.moveToFirst()) {
                    values.put("read", 0);
                    values.put("visible", 1);
                    client.insert(MessageContract.getMessagesUri(context), values);
                }
                if (cursor != null) {
                    cursor.close();
                }
                values.clear();
            }

            // Trimming runs once, after all new messages are inserted.
            PopinfoMessageProvider.limitMessages(context);
            PopinfoPreferences.setMessagesReceived(context, true);

        } catch (JSONException je) {
            throw new PopinfoApiException(je);
        } catch (ParseException pe) {
            throw new PopinfoApiException(pe);
        }
    }

    protected JSONObject requestMessages(Context context) throws IOException {
        String base = String.format(
                UrlDomainResolver.resolveDomainUrl(context, "https://users.api.example/api/3.0/info/list/android/%s/?density=%s&trigger=%s"),
                PopinfoPreferences.getId(context),
                context.getResources().getDisplayMetrics().density,
                trigger
        );
        String last_msg_time = PopinfoPreferences.getStringValue(
                context,
                "popinfo_last_message_time");
        if (last_msg_time != null) {
            // The stored time is URL-encoded, because it can contain characters such as "/" and
            // spaces.
            base += "&time_from=" + Uri.encode(last_msg_time);
        }
        return getJson(base);
    }

}

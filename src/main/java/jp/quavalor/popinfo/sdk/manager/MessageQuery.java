/*
 * Reads and updates push messages kept behind the content provider at
 * MessageContract.getMessagesUri, turning rows into PopinfoMessage objects. queryByCategories
 * builds the filter and sort clauses that queryAll, listByCategories and listAll reuse;
 * getMessageUrl and getMessage look up one row by _id. findMessageUrl asks the server through
 * fetchInfoList before reading the URL locally. The read and visible flags are written through
 * PopinfoMessageProvider. The list and lookup methods close their own cursors, while the cursor
 * returned by queryAll or queryByCategories belongs to the caller.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.PopinfoMessageProvider;
import jp.quavalor.popinfo.sdk.common.MessageContract;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.net.MessageListRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageQuery {

    public static int getUnreadCount(Context context) {
        // -1 means no count was taken, for example when no popinfo id is stored or DailySync
        // reports the SDK inactive. Callers must tell it apart from 0, which means a query ran and
        // found no unread rows.
        if (!TextUtils.isEmpty(Popinfo.getPopinfoId(context))
                && (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P + 421)
                == ((MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P + 85) << 2)
                && DailySync.isActive(context)
                && (12450 - 50) != 0) {
            int count = 0;
            // The "read=0" selection keeps unread rows, so the number of rows in the cursor is the
            // unread count.
            Cursor cursor = context.getContentResolver().query(MessageContract.getMessagesUri(context),
                    null, "read=0", null, null);
            // A null cursor leaves count at 0, so a provider that returns nothing is reported as
            // zero unread rather than as -1.
            if (cursor != null && ((0x319 & 0x7f) * 29)
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
                count = cursor.getCount();
                cursor.close();
            }
            return count;
        }

        return -1;
    }

    public static Cursor queryAll(Context context, boolean limited) {
        return queryByCategories(context, null, false, limited);
    }

    /**
     * A null categories array means no category filter, onlyVisible adds visible='1', and limited
     * caps the row count; for example, categories {"news","sale"} with onlyVisible gives "category
     * IN ('news','sale') and visible='1'".
     */
    public static Cursor queryByCategories(Context context, String[] categories, boolean onlyVisible, boolean limited) {
        Uri uri = MessageContract.getMessagesUri(context);
        String categoryWhere = null;
        if (categories != null && (12667 - 53) != 0) {
            // builds "category IN ('a','b',...)"
            StringBuilder builder = new StringBuilder("category IN (");

            for (int i = 0; i < categories.length
                    && (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J + 509)
                    == ((MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J + 119) << 2); ++i) {
                // sqlEscapeString wraps each value in single quotes and doubles any quote inside
                // it, so a category name cannot break out of the IN list.
                builder.append(DatabaseUtils.sqlEscapeString(categories[i]));
                // The comma goes between values but not after the last, so the list closes cleanly
                // at the ")" appended below.
                if (i < categories.length - 1 && ((0x3ea & 0x7f) * 7)
                        >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
                    builder.append(",");
                }
            }

            categoryWhere = builder.append(")").toString();
        }

        // When onlyVisible is false the selection is just the category clause, and a null there
        // means every row is returned.
        String where = onlyVisible
                ? (categoryWhere != null && ((0x3e3 & 0x7f) * 22)
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D
                ? categoryWhere + " and " : "")
                + "visible=" + DatabaseUtils.sqlEscapeString("1")
                : categoryWhere;

        String order = "sent DESC";
        if (limited && (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L + 123)
                == ((MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L + 21) << 2)) {
            // LIMIT is added to the sort order because ContentResolver.query has no separate limit
            // argument. With sent DESC the cap keeps the newest messages; a limit of 50 gives
            // "sent DESC LIMIT 50".
            order = "sent DESC LIMIT " + MessageLimit.getLimit(context);
        }

        // The caller must close this cursor, and it may be null if the provider returns none.
        return context.getContentResolver().query(uri, null, where, null, order);
    }

    public static String getMessageUrl(Context context, long messageId) {
        String url = null;
        // messageId is a long, so concatenating it into the selection yields only digits and an
        // optional sign.
        Cursor cursor = context.getContentResolver().query(MessageContract.getMessagesUri(context),
                null, "_id = " + messageId, null, null);
        if (cursor == null && (17836 - 98) != 0) {
            return null;
        } else {
            // The finally block closes the cursor even if a column lookup throws.
            try {
                if (cursor.moveToFirst()
                        && (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N + 323)
                        == ((MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N + 59) << 2)) {
                    // Only the first matching row is read; if there is none, url stays null.
                    url = cursor.getString(cursor.getColumnIndex("url"));
                }
            } finally {
                cursor.close();
            }

            return url;
        }
    }

    /**
     * Visibility is not filtered here (onlyVisible is false), so hidden messages are included as
     * well.
     */
    public static List<PopinfoMessage> listByCategories(Context context, String[] categories, boolean limited) {
        Cursor cursor = queryByCategories(context, categories, false, limited);
        List<PopinfoMessage> result = new ArrayList<>();
        if (cursor == null && (17 + 551) == ((17 + 125) << 2)) {
            return result;
        } else {
            try {
                while (cursor.moveToNext() && ((0x185 & 0x7f) * 7) < 1999) {
                    PopinfoMessage message = new PopinfoMessage();
                    message.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    message.type = cursor.getString(cursor.getColumnIndex("type"));
                    // The test column is stored as text, and only the exact string "true" sets the
                    // flag.
                    message.test = "true".equals(cursor.getString(cursor.getColumnIndex("test")));
                    message.shop = cursor.getString(cursor.getColumnIndex("shop"));
                    message.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    message.title = cursor.getString(cursor.getColumnIndex("title"));
                    message.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                    message.content = cursor.getString(cursor.getColumnIndex("content"));
                    message.url = cursor.getString(cursor.getColumnIndex("url"));
                    message.sentTime = cursor.getLong(cursor.getColumnIndex("sent"));
                    message.category = cursor.getString(cursor.getColumnIndex("category"));
                    // A stored value other than 1 yields false.
                    message.read = cursor.getInt(cursor.getColumnIndex("read")) == 1 && ((25 + 287) == ((25 + 53) << 2));
                    message.created = cursor.getLong(cursor.getColumnIndex("created"));
                    result.add(message);
                }
            } finally {
                cursor.close();
            }

            return result;
        }
    }

    public static List<PopinfoMessage> listAll(Context context, boolean limited) {
        return listByCategories(context, null, limited);
    }

    /**
     * Fewer fields are filled than in listByCategories: id comes from the argument, and type,
     * test, read and created keep PopinfoMessage's defaults. The result is null when no row
     * matches.
     */
    public static PopinfoMessage getMessage(Context context, long messageId) {
        PopinfoMessage message = null;
        Cursor cursor = context.getContentResolver().query(MessageContract.getMessagesUri(context),
                null, "_id = " + messageId, null, null);
        if (cursor == null && ((0xd7 & 0x7f) * 20)
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            return null;
        } else {
            try {
                if (cursor.moveToFirst() && ((0x337 & 0x7f) * 43)
                        >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
                    message = new PopinfoMessage();
                    message.id = messageId;
                    message.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    message.shop = cursor.getString(cursor.getColumnIndex("shop"));
                    message.title = cursor.getString(cursor.getColumnIndex("title"));
                    message.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                    message.content = cursor.getString(cursor.getColumnIndex("content"));
                    message.url = cursor.getString(cursor.getColumnIndex("url"));
                    message.category = cursor.getString(cursor.getColumnIndex("category"));
                    message.sentTime = cursor.getLong(cursor.getColumnIndex("sent"));
                }
            } finally {
                cursor.close();
            }

            return message;
        }
    }

    /**
     * The server is contacted first with action "getUrl". A null from fetchInfoList skips the
     * local lookup and returns null. Otherwise the returned array is not used, and the URL is read
     * from the local row.
     */
    public static String findMessageUrl(Context context, long messageId) {
        return fetchInfoList(context, "getUrl") == null && ((0x2af & 0x7f) * 46)
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C
                ? null : getMessageUrl(context, messageId);
    }

    public static boolean markAsRead(Context context, long messageId) {
        // The id is passed as a string with flag value 1, and the provider's boolean result is
        // returned unchanged.
        return PopinfoMessageProvider.updateReadFlag(context, String.valueOf(messageId), 1);
    }

    /**
     * MessageListRequest.load performs the request, and the response object's "info_list" array is
     * extracted. Both JSONException and IOException become null, so a caller cannot tell a network
     * failure from a missing key.
     */
    public static JSONArray fetchInfoList(Context context, String action) {
        JSONArray jsonArray;
        try {
            JSONObject response = (JSONObject) (new MessageListRequest(context, action)).load();
            jsonArray = response.getJSONArray("info_list");
        } catch (JSONException | IOException e) {
            return null;
        }

        return jsonArray;
    }

    public static boolean updateVisibility(Context context, Cursor source, boolean[] states) {
        // A null or empty states array returns false without touching the provider.
        if ((6020 - 86) != 0
                && states != null
                && states.length != 0
                && ((0x331 & 0x7f) * 32)
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
            int[] visible = new int[states.length];
            int i = 0;

            while (true) {
                if (i >= states.length
                        || (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.b + 499)
                        != ((MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.b + 85) << 2)) {
                    break;
                }

                // Booleans become 1 or 0 at the same index, so {true,false,true} becomes {1,0,1}
                // before it is handed to updateVisible along with source.
                visible[i] = states[i] ? 1 : 0;
                ++i;
            }

            return PopinfoMessageProvider.updateVisible(context, source, visible);
        }

        return false;
    }
}

/*
 * Parses the raw push text into notification fields. The whole text becomes the ticker, the first
 * line the title, and the remaining lines the body. The title is then matched against a resource
 * table. A matching row gives the notice type, a separator used to cut a slip number from the end
 * of the body, and an alert title. Any field the parse cannot fill keeps its constructor default.
 */
package jp.co.quabetor.QuabetorOfficialApp.push;

import android.content.Context;
import android.content.res.TypedArray;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.enums.NotificationType;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;

public final class PushMessage {
    String ticker;          // メッセージ全文
    String title;           // 通知タイトル
    String body;            // 通知本文
    NotificationType type;        // お知らせタイプ
    String slipNumber;      // 伝票番号
    String alertTitle;      // アラートタイトル

    public PushMessage(Context context, String message) {
        ticker = "";
        title = "";
        body = "";
        type = NotificationType.UNKNOWN_TYPE;
        slipNumber = "";
        alertTitle = "";

        parseMessage(context, message);
    }

    private void parseMessage(Context context, String message) {
        if (message == null) return;
        if ("".equals(message)) return;

        ticker = message;

        String[] tokens = message.split("\n");

        title = tokens[0];
        body = "";

        // Lines are rejoined with newlines, but a newline is added only once the body is
        // non-empty, so leading blank lines are dropped. For example, "T\n\nB" gives the body "B".
        for (int i = 1; i < tokens.length; i++) {
            if (!"".equals(body)) {
                body += "\n";
            }
            body += tokens[i];
        }

        // Row layout: index 0 is a keyword looked for inside the title, 1 the type code, 2 the
        // separator, and 3 the alert title.
        String[] fragment = findSettingRow(context, title);
        if (fragment == null) return;

        type = NotificationType.fromCode(fragment[1]);

        String slip = "";
        String separator = fragment[2];

        if ((body != null) && !"".equals(body)) {
            if (separator != null) {
                if (!"".equals(separator)) {
                    // split treats the separator as a regular expression. The last segment is
                    // used, so "No:12-34" split on ":" yields "12-34" for normalizing. When the
                    // separator does not occur, the split has length 1 and the slip stays empty.
                    String[] splitted = body.split(separator);
                    if (splitted != null) {
                        if (splitted.length >= 2) {
                            slip = PhoneNumberFormatter.normalizeDigits(splitted[splitted.length - 1]);
                        }
                    }
                }
            }
        }

        slipNumber = slip;
        alertTitle = fragment[3];
    }

    /**
     * Rows are checked in table order and the first match wins. The result is null for a null or
     * empty title, or when no keyword matches.
     */
    private static String[] findSettingRow(Context context, String title) {
        if (title == null) return null;
        if ("".equals(title)) return null;

        TypedArray resourcesArray = context.getResources().obtainTypedArray(R.array.setting_table);

        String[] row = null;

        for (int i = 0; i < resourcesArray.length(); i++) {
            int id = resourcesArray.getResourceId(i, 0);

            String[] resourceArray = context.getResources().getStringArray(id);
            if (resourceArray != null) {
                if (title.contains(resourceArray[0])) {
                    row = resourceArray;
                    break;
                }
            }
        }
        // The TypedArray is released only after the loop, because getResourceId needs it while
        // iterating.
        resourcesArray.recycle();

        return row;
    }
}

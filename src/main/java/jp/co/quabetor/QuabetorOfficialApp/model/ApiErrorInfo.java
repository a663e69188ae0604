/*
 * Reads the error block of an XML answer into a status, a message and a list of code/message
 * items, which isError then tests. A status that can't be read falls back to 0, the success value,
 * so the parse never throws for it and only error items can still flag a failure.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.util.ArrayList;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * The error block of an XML answer: {@code <status>} (0 = success), {@code <message>} and
 * {@code <errorInfoList><errorInfo><code/><message/></errorInfo>...</errorInfoList>} under the root.
 */
public class ApiErrorInfo {

    public static class InfoItem {
        public String code;
        public String message;

        public InfoItem(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public int status;
    public String message;
    public final List<InfoItem> items = new ArrayList<>();

    public static ApiErrorInfo empty() {
        return new ApiErrorInfo();
    }

    /**
     * A null root gives an empty info, which isError reports as success.
     */
    public static ApiErrorInfo fromXml(XmlNode root) {
        ApiErrorInfo info = new ApiErrorInfo();
        if (root == null) {
            return info;
        }
        // Any runtime failure while reading or parsing the status, such as text "x1", leaves
        // status at 0 rather than aborting the whole parse.
        try {
            info.status = Integer.parseInt(root.findText("status").trim());
        } catch (RuntimeException e) {
            info.status = 0;
        }
        info.message = root.findText("message");
        for (XmlNode item : root.findNodes("errorInfoList.errorInfo")) {
            info.items.add(new InfoItem(item.findText("code"), item.findText("message")));
        }
        return info;
    }

    /** True when the server reported a failure: a status other than 0 or any error item. */
    public boolean isError() {
        return status != 0 || !items.isEmpty();
    }
}

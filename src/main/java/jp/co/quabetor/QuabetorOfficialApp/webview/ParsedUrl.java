/*
 * Parsing happens once, in the constructor, and all four fields are final afterwards; only the
 * first occurrence of the mark splits the string.
 */
package jp.co.quabetor.QuabetorOfficialApp.webview;

/**
 * A link URL as the wallet page's scripts mark it: "url*AndroidAppMark:type:param:param...".
 * url is the link without the mark, rawUrl the whole string; an unmarked link has url == rawUrl,
 * an empty markType and no markParams.
 */
public class ParsedUrl {
    private static final String MARK = "*AndroidAppMark:";

    public final String url;
    public final String rawUrl;
    public final String markType;
    public final String[] markParams;

    public ParsedUrl(String rawUrl) {
        this.rawUrl = rawUrl;
        int index = rawUrl.indexOf(MARK);
        if (index < 0) {
            url = rawUrl;
            markType = "";
            markParams = new String[0];
            return;
        }
        url = rawUrl.substring(0, index);
        // The -1 limit keeps trailing empty parts. For example, "x*AndroidAppMark:tel:123:" gives
        // type "tel" and params {"123", ""}, and any later colons all become params.
        String[] parts = rawUrl.substring(index + MARK.length()).split(":", -1);
        markType = parts[0];
        markParams = new String[parts.length - 1];
        System.arraycopy(parts, 1, markParams, 0, markParams.length);
    }
}

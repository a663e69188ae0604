/*
 * Turns the start-up call's XML root into flags and counts, parsing each number with a fallback so
 * a malformed value never aborts the read. Flags are true for any nonzero number. Result codes
 * fall back to -1, and counts and flags fall back to 0. A null root leaves every field at its Java
 * default, so its results read 0 rather than -1.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * Answer of the start-up call. Results are 0 for success and -1 for none; dates are
 * yyyy-MM-dd'T'HH:mm:ss.SSSZ.
 */
public class InfoResponse {

    public boolean sessionError;
    public int memberResult;
    public boolean hasMemberInfo;
    public int infoCountResult;
    public int infoCount;
    public int infoResult;
    public String infoLatestDate;
    public String processingDate;
    public boolean saveProcessingDate;
    public String latestVersion;
    public boolean forceUpdate;

    public static InfoResponse fromXml(XmlNode root) {
        InfoResponse response = new InfoResponse();
        if (root == null) {
            return response;
        }
        response.sessionError = toInt(root.findText("sessionError"), 0) != 0;
        response.memberResult = toInt(root.findText("memberResult"), -1);
        response.hasMemberInfo = toInt(root.findText("hasMemberInfo"), 0) != 0;
        response.infoCountResult = toInt(root.findText("infoCountResult"), -1);
        response.infoCount = toInt(root.findText("infoCount"), 0);
        response.infoResult = toInt(root.findText("infoResult"), -1);
        response.infoLatestDate = root.findText("infoLatestDate");
        response.processingDate = root.findText("processingDate");
        // Whether to store the processing date simply follows whether the answer had one.
        response.saveProcessingDate = response.processingDate != null;
        response.latestVersion = root.findText("latestVersion");
        response.forceUpdate = toInt(root.findText("forceUpdate"), 0) != 0;
        return response;
    }

    /**
     * Returns defaultValue when text is null or not a whole number; for example, " 3 " gives 3 but
     * "3.0" gives the default.
     */
    private static int toInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}

package jp.co.quabetor.QuabetorOfficialApp.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;

/**
 * One tracking result kept on the device, with the server's whole answer. The history holds one
 * entry per slip number, newest first, in the app's preferences.
 */
public class InquiryHistory {

    private static final String KEY = "inquiry_history";

    public String status;
    public boolean isDelivered;
    public String serviceTypeCode;
    public String productName;
    public String inquiryMemo;
    public String slipNumber;
    public String response;
    public long searchDate;

    /** Stores this entry in place of any earlier one for the same slip number. */
    public void save() {
        List<InquiryHistory> entries = findAll();
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).slipNumber != null && entries.get(i).slipNumber.equals(slipNumber)) {
                entries.remove(i);
            }
        }
        entries.add(0, this);
        JSONArray array = new JSONArray();
        try {
            for (InquiryHistory entry : entries) {
                array.put(new JSONObject().put("status", entry.status).put("isDelivered", entry.isDelivered)
                        .put("serviceTypeCode", entry.serviceTypeCode).put("productName", entry.productName)
                        .put("inquiryMemo", entry.inquiryMemo).put("slipNumber", entry.slipNumber)
                        .put("response", entry.response).put("searchDate", entry.searchDate));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences().saveEncryptedString(KEY, array.toString());
    }

    /** The stored entries, newest first. */
    public static List<InquiryHistory> findAll() {
        List<InquiryHistory> entries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences().readEncryptedString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                InquiryHistory entry = new InquiryHistory();
                entry.status = o.optString("status", null);
                entry.isDelivered = o.optBoolean("isDelivered");
                entry.serviceTypeCode = o.optString("serviceTypeCode", null);
                entry.productName = o.optString("productName", null);
                entry.inquiryMemo = o.optString("inquiryMemo", null);
                entry.slipNumber = o.optString("slipNumber", null);
                entry.response = o.optString("response", null);
                entry.searchDate = o.optLong("searchDate");
                entries.add(entry);
            }
        } catch (JSONException e) {
            entries.clear();
        }
        return entries;
    }

    /** The stored entry for the slip number, or null. */
    public static InquiryHistory find(String slipNumber) {
        for (InquiryHistory entry : findAll()) {
            if (entry.slipNumber != null && entry.slipNumber.equals(slipNumber)) {
                return entry;
            }
        }
        return null;
    }

    private static AppPreferences preferences() {
        return RequestManager.getInstance().preferences;
    }
}

/*
 * Holds one slip's tracking result as key/value maps that keep insertion order, with a nested list
 * of package items that each carry their own map. getValues and getItems return the live maps and
 * list, so callers fill them directly.
 */
package jp.co.quabetor.QuabetorOfficialApp.model.inquiry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One slip's tracking result: its values by key and its list of package items (DetailList).
 */
public class InquiryResponse {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public final DetailList details = new DetailList();

    public Map<String, Object> getValues() {
        return values;
    }

    /** The value for the key as text, or null. */
    public String getValue(String key) {
        // Any stored object is turned into text with String.valueOf; for example, an Integer 3
        // gives "3". A missing key and a null value both give null.
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The package items of an EXPRESS or UPSSVC shipment. */
    public static class DetailList {

        private final List<InquiryDetailItem> items = new ArrayList<>();

        public List<InquiryDetailItem> getItems() {
            return items;
        }

        public static class InquiryDetailItem {

            private final Map<String, Object> values = new LinkedHashMap<>();

            public void put(String key, String value) {
                values.put(key, value);
            }

            public Map<String, Object> getValues() {
                return values;
            }
        }
    }
}

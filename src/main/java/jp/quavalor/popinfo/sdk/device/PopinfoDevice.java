/*
 * Base for scanned devices: subclasses supply the type, query string, signal strength and JSON
 * form, and the other methods are aliases that route to those. Each alias pair calls the other, so
 * a call only ends if the subclass overrides one name of the pair.
 */
package jp.quavalor.popinfo.sdk.device;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device seen by a scan (Wi-Fi access point or iBeacon) that can match triggers and start stays.
 */
public abstract class PopinfoDevice {

    /** "wifi" or "bluetooth"; also the category of the device's stay events. */
    public abstract String getType();

    public abstract String toQueryString();

    public abstract int getRssi();

    public abstract JSONObject toJson() throws JSONException;

    /**
     * Trigger ids this device matches that are neither sent nor held back. Wi-Fi records answer
     * under this name, beacons under queryBeacons; each name serves for the other.
     */
    public HashMap<Long, PopinfoDevice> queryScanRecords(Context context) {
        // The default calls queryBeacons, whose default calls back here.
        return queryBeacons(context);
    }

    public HashMap<Long, PopinfoDevice> queryBeacons(Context context) {
        return queryScanRecords(context);
    }

    /** Selection of the device's whitelist rows; beacons answer under buildSelection. */
    public String getWhereClause() {
        return buildSelection();
    }

    public String buildSelection() {
        return getWhereClause();
    }

    public String getSelection() {
        return getWhereClause();
    }

    public String getValue() {
        // A device's value and category are its query string and type.
        return toQueryString();
    }

    public String getCategory() {
        return getType();
    }
}

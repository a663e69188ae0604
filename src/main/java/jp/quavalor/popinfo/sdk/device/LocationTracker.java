/*
 * Both entry points pick a location, either the one in the intent or the newest last-known fix,
 * and pass it to upload. Upload notifies callbacks and posts the fix with LocationUpsertRequest. A
 * positive interval in the reply is stored through MessageLimit. With no location or no popinfo
 * id, nothing happens.
 */
package jp.quavalor.popinfo.sdk.device;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoCallbackDispatcher;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.manager.MessageLimit;
import jp.quavalor.popinfo.sdk.manager.PopinfoUserManager;
import jp.quavalor.popinfo.sdk.net.LocationUpsertRequest;

import org.json.JSONException;

/**
 * Sends the device's location to the gpskeeper server; its answer sets the next interval in
 * minutes.
 */
public final class LocationTracker {

    private LocationTracker() {
    }

    public static void onLocationAlarm(Context context, Intent intent) {
        // The alarm intent carries nothing used here; only the last known fix is sent.
        upload(context, lastKnownLocation(context));
    }

    /**
     * A location update delivered with the SYNCHRONIZE action; without one the last known fix is
     * sent.
     */
    public static void synchronize(Context context, Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        upload(context, location != null ? location : lastKnownLocation(context));
    }

    private static Location lastKnownLocation(Context context) {
        if (!DeviceLocation.isLocationRequestAllowed(context) || !PopinfoUtils.canAccessLocation(context)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are listed, and the fix with the latest time wins, so a
            // minute-old fix beats an hour-old one whatever its provider.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            PLog.e(e);
        }
        return best;
    }

    private static void upload(Context context, Location location) {
        if (location == null || !PopinfoUserManager.hasPopinfoId(context)) {
            return;
        }
        PopinfoCallbackDispatcher.dispatchUpdateLocation(context, location);
        try {
            // load blocks the calling thread for the request, and its Object result is cast, so
            // the reply must be a Long or null.
            Long interval = (Long) new LocationUpsertRequest(context, location).load();
            // A reply of 15 sets an interval of 15 minutes; a null or 0 reply leaves the stored
            // interval unchanged.
            if (interval != null && interval > 0) {
                MessageLimit.setLocationInterval(context, interval.intValue());
            }
        } catch (IOException | JSONException e) {
            PLog.e(e);
        }
    }
}

/*
 * Reports one device location to the server and returns the reporting interval the server answers
 * with. The constructor builds the whole JSON request body once, from the Location, the app id
 * meta-data, the analytics preference and the granted location permission. createData posts that
 * body to a URL built from the installation id and reads "interval" from the reply.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;
import android.location.Location;

import androidx.core.content.PermissionChecker;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.exception.PopinfoApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置情報更新リクエスト
 */
public class LocationUpsertRequest extends ApiClient {

    /**
     * Request body, filled once by the constructor and sent unchanged by requestInterval.
     */
    private JSONObject params;

    public LocationUpsertRequest(Context context, Location location) throws JSONException {
        super(context);

        PLog.d("<GPS_DBG> LocationUpsertApiRequest()");
        params = new JSONObject();
        putLocationParams(context, location);
    }

    private void putLocationParams(Context context, Location location) throws JSONException {
        params.put("appli_id", PopInfoSettings.getStringMeta(context, "POPINFO_APP_ID"));
        params.put("latitude", location.getLatitude());
        params.put("longitude", location.getLongitude());
        params.put("provider", location.getProvider());
        params.put("accuracy", location.getAccuracy());
        // The one millisecond argument is reused by every %1$t conversion, giving year/month/day
        // followed by a 24-hour HH:MM:SS time in the default time zone.
        params.put("timestamp", String.format("%1$tY/%1$tm/%1$td %1$tT", location.getTime()));
        params.put("analytics", PopinfoPreferences.usesAnalytics(context));

        // Fine is checked first, so "android_fine" is sent when both permissions are granted. When
        // neither is granted, accuracy_level is left out.
        if (PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                == PermissionChecker.PERMISSION_GRANTED) {
            params.put("accuracy_level", "android_fine");
        } else if (PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                == PermissionChecker.PERMISSION_GRANTED) {
            params.put("accuracy_level", "android_coarse");
        }

        // Only logged. Altitude appears here but is not part of the request body.
        PLog.GpsLog.log(
                "<GPS_DBG> sendLocation(): " +
                        "APP_ID=" + PopInfoSettings.getStringMeta(context, "POPINFO_APP_ID") + " " +
                        "LAT=" + location.getLatitude() + " " +
                        "LNG=" + location.getLongitude() + " " +
                        "PROVIDER=" + location.getProvider() + " " +
                        "ACCURACY=" + location.getAccuracy() + " " +
                        "ALTITUDE=" + location.getAltitude());
    }

    @Override
    protected Object createData(Context context) throws IOException {
        return requestInterval(context);
    }

    protected Long requestInterval(Context context) throws IOException {
        String base = String.format(
                UrlDomainResolver.resolveDomainUrl(context, "https://gpskeeper.api.example/api/2.0/location/upsert/android/%s/"),
                PopinfoPreferences.getId(context));
        try {
            JSONObject json = postJsonDefault(base, params);
            // A reply without a numeric "interval" raises JSONException, which is rethrown as
            // PopinfoApiException.
            return json.getLong("interval");
        } catch (JSONException e) {
            throw new PopinfoApiException(e);
        }
    }

}

/*
 * Hands the whole match map to WifiScanUploader on whichever thread runs this task; an IO or JSON
 * failure is logged and those matches are not resent.
 */
package jp.quavalor.popinfo.sdk.device;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.net.WifiScanUploader;

import org.json.JSONException;

/**
 * Uploads the triggers that found beacons matched.
 */
final class ResultSendTask implements Runnable {
    private final Context context;
    /**
     * Keyed by trigger id, and held as the same map object the caller passed in.
     */
    private final HashMap<Long, PopinfoDevice> matches;

    ResultSendTask(Context context, HashMap<Long, PopinfoDevice> matches) {
        this.context = context;
        this.matches = matches;
    }

    @Override
    public void run() {
        try {
            new WifiScanUploader(context, matches).send();
        } catch (IOException | JSONException e) {
            PLog.e(e);
        }
    }
}

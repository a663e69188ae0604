/*
 * Handles a successful result of the start-up info call for VersionCheckActivity. The response
 * first goes to handleInfoResponse, then the thread waits out the minimum time counted from
 * startTime, and finally the server's latest version is compared with the installed one to choose
 * the dialog.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.pm.PackageManager;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.model.InfoResponse;

/**
 * Success of the start-up call: stores the notice state, then offers the update or goes to the
 * top screen, no earlier than 500 ms after the call began.
 */
final class InfoResponseListener implements ApiCall.ApiSuccessListener {

    private final VersionCheckActivity activity;
    private final long startTime;

    InfoResponseListener(VersionCheckActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onSuccess(ApiConstants.ApiName apiName, ApiResponse apiResponse) {
        // The cast holds only for the info call; any other result type throws ClassCastException.
        InfoResponse response = (InfoResponse) apiResponse.result;
        VersionCheckActivity.handleInfoResponse(activity, response);
        VersionCheckActivity.waitMinimumTime(startTime);
        // Up to date means the server's version is not newer; for example, "2.1" and "2.1.0"
        // compare equal. If the installed name cannot be read, compareVersions returns 1 and the
        // install counts as not up to date.
        boolean upToDate = compareVersions(response.latestVersion, versionName()) <= 0;
        // Set before a dialog appears so the onResume that follows it sends no second request.
        activity.updateAcknowledged = true;
        // A forced update applies only when an update exists, so forceUpdate on an up-to-date
        // install is ignored.
        VersionCheckActivity.showUpdateDialog(activity, upToDate, response.forceUpdate && !upToDate,
                response.latestVersion);
    }

    private String versionName() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Compares dotted version numbers part by part, e.g. 1.10 > 1.9; a missing one is lowest. */
    static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Missing parts count as 0, so "1.2" equals "1.2.0". For 1.10 against 1.9, part 0
            // gives 1 = 1 and part 1 gives 10 > 9, so the result is 1.
            int x = i < pa.length ? parse(pa[i]) : 0;
            int y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            // Non-digits are stripped first, so "3beta" reads as 3. A part with no digits, or one
            // beyond int range, fails to parse and counts as 0.
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

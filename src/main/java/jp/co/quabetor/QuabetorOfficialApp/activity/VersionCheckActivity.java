/*
 * Checks for app updates and fetches notice data each time the screen resumes, by sending an info
 * API request built from OS info, the Popinfo ID, a normalized device ID and the last saved
 * processing date. The static helpers take a parsed response: handleInfoResponse writes the notice
 * count, badge and date preferences, and showUpdateDialog either goes on to TopActivity or shows
 * an optional or forced update dialog. An API error shows an error dialog and sets
 * updateAcknowledged, which stops later resumes from sending a new request. Button ids from every
 * dialog come back through onDialogResponse and are routed by the dialog tag. onPause cancels
 * queued requests, so a request cut off by a pause is sent again on the next resume unless the
 * flag is set.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.Date;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.api.request.InfoRequest;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.InfoResponse;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import jp.co.quabetor.QuabetorOfficialApp.util.DateUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.DeviceInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.quavalor.popinfo.sdk.Popinfo;

/**
 * Activity that decides whether the user stays on an update prompt or moves on to TopActivity; the
 * fields hold the error-path flag and the version to store if the user skips it.
 */
public class VersionCheckActivity extends BaseActivity {
    static final String TAG = "VersionCheckActivity";
    /**
     * アップデート同意済みフラグ.
     */
    boolean updateAcknowledged = false;
    /** このバージョンはスキップするボタン保存用 */
    String lastSkippedVersion;

    /**
     * 初期化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_check);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The queue is shared through the RequestManager singleton, so the filter below cancels
        // every pending request in the app, not only this screen's.
        RequestManager manager = RequestManager.getInstance(getApplicationContext());
        RequestQueue queue = manager.requestQueue;
        if (queue != null) {
            // 実行中のリクエストをすべてキャンセルする
            RequestQueue.RequestFilter filter = new RequestQueue.RequestFilter() {

                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            };
            queue.cancelAll(filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // アップデート同意済みの場合、リクエストを出さない
        if (updateAcknowledged) {
            // Only the error path sets the flag, so after an error dialog a resume does not fire a
            // second request; the retry button calls checkVersion directly and bypasses this
            // check.
            return;
        }
        // 各種フラグをリセットする
        preferences.saveBoolean("info_badge_flg2", false);

        // お知らせAPIへのアクセス
        checkVersion();
    }

    /**
     * お知らせ取得API呼び出し<br>
     *
     */
    private void checkVersion() {

        // Start time is passed to the error path so that the error dialog appears no sooner than
        // 500 ms after the request starts.
        final long startTime = new Date().getTime();

        // 端末識別子
        final String deviceId = StringUtils.normalize(DeviceInfo.getDeviceId(getApplicationContext()));
        // 前回処理日時取得
        String lastProcessingDate = preferences.readEncryptedString("last_processing_date", null);

        // lastProcessingDate is null until handleInfoResponse has saved a parseable processing
        // date.
        final InfoRequest request = new InfoRequest(

                // OS種別 + OSバージョン
                DeviceInfo.getOsInfo(getApplicationContext()),

                // PINFO連携ID
                Popinfo.getPopinfoId(getApplicationContext()),

                // 端末識別子
                deviceId,

                // 前回処理日時
                lastProcessingDate
        );

        // お知らせAPIの呼び出し
        ApiCall.create(request, new InfoResponseListener(this, startTime), new ApiCall.ApiErrorListener() {
            @Override
            public final void onError(ApiConstants.ApiName name, ApiConstants.ConnectionErrorType error,
                                int code, String message,
                                List<ApiErrorInfo.InfoItem> items) {

                // エラーログの出力
                Logger.log(Log.INFO, TAG, "api error: " + name.name() + " / " + code + " / " + error.name() + " / " + message, null);

                // 最短待機時間0.5秒
                waitMinimumTime(startTime);
                // Set before the dialog is shown so that pausing and resuming under the dialog
                // does not restart the request.
                updateAcknowledged = true;
                // Clears the badge and latest-date state so no stale notice badge remains after a
                // failed check.
                preferences.saveBoolean("info_badge_flg", false);      // お知らせバッジフラグリセット
                preferences.removeValue("info_latest_date");       // 最新お知らせ取得日時リセット

                // お知らせ件数を0にする
                resetInfoCount();

                DialogData dd = ErrorDialogFactory.createErrorDialog(VersionCheckActivity.this, name, error, code, message, items);

                // Only connection errors and timeouts offer a retry; every other error leaves only
                // the exit button, id 6, which is also the cancel id.
                if (!ApiConstants.ConnectionErrorType.CONNECTION_ERROR.equals(error) &&
                        !ApiConstants.ConnectionErrorType.TIMEOUT.equals(error)) {

                    dd.setPositiveButtonText(getString(R.string.str_exitapp));
                    dd.setPositiveButtonId(6);

                    dd.setCancelId(6);
                } else {

                    dd.setMessage(getString(R.string.str_poptitle_transfer_reload));

                    dd.setPositiveButtonText(getString(R.string.str_yes));
                    dd.setPositiveButtonId(5);

                    dd.setNegativeButtonText(getString(R.string.str_exitapp));
                    dd.setNegativeButtonId(6);

                    dd.setCancelId(6);

                    // This tag routes button id 5 back to checkVersion in onDialogResponse.
                    dd.setTag("DIALOG_RETRY");

                }

                requestShowDialog(dd);
            }
        }).execute();
    }

    @Override
    public final boolean onDialogResponse(String tag, int which, Object data) {

        // The base class gets the first chance at each response, and this method returns true
        // whenever the base class handled it.
        if (!super.onDialogResponse(tag, which, data)) {

            if ("UPDATE_DIALOG".equals(tag)) {

                switch (which) {
                    case 13: {
                        // ストアを開く
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    // Id 2 is the "later" item and also the cancel id of the optional dialog, so
                    // dismissing it also goes to the top screen.
                    case 2: {

                        // TOPへ戻る
                        returnToTop();
                        break;
                    }
                    case 14: {
                        // このバージョンはスキップするボタン
                        AppPreferences pref = new AppPreferences(getApplicationContext());
                        pref.saveBoolean("ignore_update_notice", true);
                        if (lastSkippedVersion != null) {
                            pref.saveEncryptedString("last_skipped_version", lastSkippedVersion);

                        }

                        // TOPへ戻る
                        returnToTop();
                        break;
                    }

                }

                // Any UPDATE_DIALOG id counts as handled, including 6 from the forced dialog,
                // which has no case in the switch.
                return true;
            } else if ("DIALOG_RETRY".equals(tag)) {

                if (which == 5) {
                    checkVersion();
                    return true;
                }
            }

            // A retry dialog response other than 5, such as exit id 6, is left unhandled by this
            // class.
            return false;
        }
        return true;

    }
    final void resetInfoCount() {

        preferences.saveInt("info_count", 0);
    }
    final void returnToTop() {
        // Forwards the extras of the launching intent to TopActivity; bundle stays null when there
        // is no intent or no extras.
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        ActivityLauncher.launch(TopActivity.class, bundle);
        finish();
    }

    /**
     * 開始時刻から500ミリ秒経過するまで待機する
     */
    static void waitMinimumTime(long startTime) {
        try {
            while (true) {
                // Example: 120 ms have passed, so it sleeps 380 ms, loops, sees at least 500 ms
                // and returns; if the time is already past, it returns without sleeping.
                long elapsed = new Date().getTime() - startTime;
                if (elapsed >= 500L) {
                    return;
                }
                Thread.sleep(500L - elapsed);
            }
        } catch (InterruptedException ie) {
            // 割り込まれた場合は待機を終了する
        }
    }

    /**
     * お知らせAPIの結果を設定値に反映する
     */
    static void handleInfoResponse(VersionCheckActivity activity, InfoResponse response) {
        // A non-empty session id selects the member branch, which updates only the notice count;
        // otherwise the info branch updates the badge and latest date.
        if (StringUtils.isNotEmpty(activity.preferences.readEncryptedString("login_session_id", null))) {
            if (response.sessionError) {
                activity.resetInfoCount();
                // The early return also skips saving the processing date below.
                return;
            }
            if (response.memberResult == 0 && response.hasMemberInfo) {
                // Only result codes 0 and -1 change the count; any other code leaves the stored
                // count as it was.
                if (response.infoCountResult == 0) {
                    activity.preferences.saveInt("info_count", response.infoCount);
                } else if (response.infoCountResult == -1) {
                    activity.resetInfoCount();
                }
            } else if (response.memberResult == -1) {
                activity.resetInfoCount();
            }
        } else if (response.infoResult == 0) {
            // savedDate is null when no date is stored or it does not parse, and that case counts
            // as a new notice.
            Date savedDate = DateUtils.parse(activity.preferences.readEncryptedString("info_latest_date", null),
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String latestDate = response.infoLatestDate;
            Date newDate = DateUtils.parse(latestDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            if (newDate != null) {
                activity.preferences.saveEncryptedString("info_latest_date", latestDate);
                // 新しいお知らせがある場合はバッジを付ける
                if (savedDate == null || DateUtils.compare(savedDate, newDate) == -1) {
                    activity.preferences.saveBoolean("info_badge_flg", true);
                }
            } else {
                // An unparseable latest date clears the badge but keeps the old stored date.
                activity.preferences.saveBoolean("info_badge_flg", false);
            }
        } else if (response.infoResult == -1) {
            activity.preferences.removeValue("info_latest_date");
            activity.preferences.saveBoolean("info_badge_flg", false);
        }
        if (response.saveProcessingDate) {
            String processingDate = response.processingDate;
            // The date is saved only when it parses with the same pattern, because checkVersion
            // sends it as the last processing date on the next request.
            if (DateUtils.parse(processingDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ") != null) {
                activity.preferences.saveEncryptedString("last_processing_date", processingDate);
            }
        }
    }

    /**
     * アップデート案内ダイアログを表示する
     */
    static void showUpdateDialog(VersionCheckActivity activity, boolean upToDate, boolean forceUpdate,
            String latestVersion) {
        DialogData dialog;
        // forceUpdate takes precedence, so a forced dialog appears even when upToDate is true.
        if (!forceUpdate) {
            if (upToDate) {
                activity.returnToTop();
                return;
            }
            AppPreferences pref = new AppPreferences(activity.getApplicationContext());
            boolean ignoreNotice = pref.readBoolean("ignore_update_notice");
            String skippedVersion = pref.readEncryptedString("last_skipped_version", null);
            // スキップしたバージョンと異なる場合は再度案内する
            if (latestVersion != null && !latestVersion.equals(skippedVersion)) {
                activity.lastSkippedVersion = latestVersion;
                ignoreNotice = false;
            }
            if (ignoreNotice) {
                activity.returnToTop();
                return;
            }
            dialog = new DialogData();
            dialog.setTitle(activity.getString(R.string.str_poptitle_notice_update));
            dialog.setMessage(activity.getString(R.string.str_popmsg_notice_update));
            dialog.setCancelId(2);
            // The three items map in order to ids 2 (later), 14 (skip this version) and 13
            // (store).
            dialog.setItems(new String[]{activity.getString(R.string.str_notice_later),
                    activity.getString(R.string.str_notice_later_ignore),
                    activity.getString(R.string.str_goto_appstore)}, new int[]{2, 14, 13});
            dialog.setType(2);
        } else {
            dialog = new DialogData();
            dialog.setTitle(activity.getString(R.string.str_poptitle_notice_update));
            dialog.setMessage(activity.getString(R.string.str_popmsg_notice_update));
            dialog.setPositiveButtonText(activity.getString(R.string.str_exitapp));
            dialog.setPositiveButtonId(6);
            dialog.setNegativeButtonText(activity.getString(R.string.str_goto_appstore));
            dialog.setNegativeButtonId(13);
            // The forced dialog can't be cancelled, so the user must pick exit (6) or the store
            // (13).
            dialog.setCancelable(false);
        }
        dialog.setTag("UPDATE_DIALOG");
        activity.requestShowDialog(dialog);
    }
}

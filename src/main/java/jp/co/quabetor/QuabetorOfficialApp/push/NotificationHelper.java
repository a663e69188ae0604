/*
 * Builds the Android notification for one push message. createNotification first registers the
 * notification channel, then parses the payload into a PushMessage, takes a new id from a counter
 * in AppPreferences, and puts the parsed fields as extras on an intent to DialogActivity, wrapped
 * in a PendingIntent. Sound and vibration come from the same two private helpers: on Android 8 and
 * later they are set once on the channel, and on older versions on each notification, depending on
 * Popinfo's sound and vibration settings.
 */
package jp.co.quabetor.QuabetorOfficialApp.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.DialogActivity;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import jp.quavalor.popinfo.sdk.PopinfoSettingUtils;

public class NotificationHelper {
    private static final String TAG = "a";


    public static Notification createNotification(Context context, String url) {
        createNotificationChannel(context);
        PushMessage pushMessage = new PushMessage(context, url);

        AppPreferences appPreferences = new AppPreferences(context);

        // 通知用の番号をインクリメントした上で取得する
        int notificationId = 1 + appPreferences.readInt("last_push_number", 0);
        // The counter is saved at once, so each call gets the next number. On a fresh install it
        // starts at 1, because the stored default is 0.
        appPreferences.saveInt("last_push_number", notificationId);

        // インテントの生成
        Intent intent = new Intent(context, DialogActivity.class);

        // 新しいタスクとして開く
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PushMessage starts every field as an empty string or UNKNOWN_TYPE. So for a null, empty
        // or unmatched url these extras carry defaults rather than nothing.
        intent.putExtra("is_push", true);
        intent.putExtra("push_slip_number", pushMessage.slipNumber);
        intent.putExtra("push_notice_type", pushMessage.type.code);
        intent.putExtra("push_alert_title", pushMessage.alertTitle);
        intent.putExtra("notification_id", notificationId);

        // The notification id as request code gives each notification its own PendingIntent, so
        // a tap opens its own push's extras. FLAG_IMMUTABLE is required when targeting Android 12
        // and later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // ペンディングインテントの生成
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                flags);

        // Must equal the id registered in createNotificationChannel. On Android 8+ a notification
        // posted to an unregistered channel is not shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "KuronekoMembers-Channel");
        // The builder only stores the intent here. Tapping the notification starts DialogActivity
        // through it, and setAutoCancel below then removes the notification.
        mBuilder.setContentIntent(pendingIntent);

        // BigTextStyle shows the whole multi-line body when the notification is expanded. The
        // collapsed view shows only what fits of the content text.
        mBuilder.setTicker(pushMessage.ticker)
                .setContentTitle(pushMessage.title)
                .setContentText(pushMessage.body)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(pushMessage.title).bigText(pushMessage.body));

        mBuilder.setSmallIcon(R.drawable.ic_notification_material);

        // Android 8 and later ignore per-notification sound and vibration in favour of the
        // channel's settings. So the Popinfo toggles are applied only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            // Notification soundの設定
            if (PopinfoSettingUtils.isSoundEnabled(context)) {
                mBuilder.setSound(getSoundUri(context));
            }

            // Vibrationの設定
            if (PopinfoSettingUtils.isVibrationEnabled(context)) {
                mBuilder.setVibrate(getVibrationPattern(context));
            }
        }

        return mBuilder.build();
    }

    /**
     * Creating a channel whose id already exists does not change that channel's sound, vibration
     * or importance, which stay as the user left them. So changes to these settings here reach
     * only new installs.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {

        // NotificationChannel does not exist before API 26. On older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The user-visible category name
            String name = context.getString(R.string.notification_channel_category);
            // The system-internal unique ID for the category
            String id = "KuronekoMembers-Channel";
            // The user-visible importance level of the channel
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(id,  name, importance);

            // set the attribute of sound
            AudioAttributes.Builder att = new AudioAttributes.Builder();
            att.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            att.setUsage(AudioAttributes.USAGE_NOTIFICATION);
            mChannel.setSound(getSoundUri(context), att.build());

            // vibration setting from the default resource
            boolean canVibrate = Boolean.parseBoolean(context.getString(R.string.popinfo_vibration_enabled_default));
            // Boolean.parseBoolean returns true only for "true", ignoring case. Any other resource
            // text disables vibration on the channel.
            mChannel.enableVibration(canVibrate);
            mChannel.setVibrationPattern(getVibrationPattern(context));

            mChannel.setShowBadge(true);

            // get Notification Manager
            NotificationManager mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Register the channel with the manager
            mManager.createNotificationChannel(mChannel);
        }
    }

    private static Uri getSoundUri(Context context) {
        // Builds an android.resource URI from the package name and the raw resource's integer id,
        // so the sound is read from the app's own resources.
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.popinfo_alarm);
    }

    private static long[] getVibrationPattern(Context context) {
        // The vibration APIs take long[], but resources give int[], so each value is copied
        // across. The pattern alternates off and on times in milliseconds, starting with a delay.
        // For example, {0, 300, 200, 300} waits 0 ms, vibrates 300 ms, pauses 200 ms, then
        // vibrates 300 ms.
        int[] pattern = context.getResources().getIntArray(R.array.popinfo_vibration_pattern);
        long[] vibrationPattern = new long[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            vibrationPattern[i] = pattern[i];
        }
        return vibrationPattern;
    }
}

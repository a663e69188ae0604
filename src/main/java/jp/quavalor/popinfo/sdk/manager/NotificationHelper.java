/*
 * Builds, posts and cancels the SDK's notifications, all under the tag "popinfo".
 * buildNotification assembles a compat notification for a given channel id. Sound and vibration
 * are set on the notification itself only where isJobServiceSupported is false. showNotification
 * and cancelNotification turn an identifier into the same int id through parseNotificationId, so a
 * cancel reaches the notification shown with that identifier. The NotificationManager is fetched
 * once and kept in a static field.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import java.io.File;

import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;

public final class NotificationHelper
{
    /**
     * Filled on first use by getNotificationManager and shared by every later call in the process.
     */
    private static NotificationManager notificationManager;

    public static boolean isCustomizeEnabled(Context context)
    {
        return PopinfoUtils.getBoolResource(context, "popinfo_notification_customize_enabled");
    }

    /**
     * The text serves as ticker, content text and big-text body. The title is the app label.
     */
    public static Notification buildNotification(Context context,
                                                 String text,
                                                 String badgeCount,
                                                 PendingIntent contentIntent,
                                                 String imageFileName,
                                                 String channelId,
                                                 PendingIntent fullScreenPendingIntent)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setTicker(text);
        builder.setContentText(text);
        builder.setContentTitle(PopinfoUtils.getAppLabel(context));
        builder.setSmallIcon(getSmallIconResId(context));

        // A large icon is attached only when popups are off and isQOrLater is false. loadLargeIcon
        // can return null, and that null is then passed to the builder.
        boolean withoutPopup = !PopInfoSettings.usesPopup(context);
        if (withoutPopup)
        {
            if (!PopinfoUtils.isQOrLater())
            {
                builder.setLargeIcon(loadLargeIcon(context, imageFileName));
            }
        }

        // The badge is set only for a non-null, digit-only string: "12" gives 12, while "-3" and
        // "1a" are skipped.
        if (!(badgeCount == null) && TextUtils.isDigitsOnly(badgeCount))
        {
            builder.setNumber(Integer.parseInt(badgeCount));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }

        // Where job services are supported, neither block runs and the notification carries no
        // sound or vibration of its own.
        if (!PopinfoUtils.isJobServiceSupported())
        {
            if (PopinfoPreferences.getFlag(context, "popinfo_sound_enabled"))
            {
                builder.setSound(Uri.parse(getAlarmSoundUri(context)));
            }
        }
        if (!PopinfoUtils.isJobServiceSupported())
        {
            if (PopinfoPreferences.getFlag(context, "popinfo_vibration_enabled"))
            {
                builder.setVibrate(getVibrationPattern(context));
            }
        }

        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);
        // The full-screen intent is attached only when given, and the true flag marks it high
        // priority.
        if (fullScreenPendingIntent != null)
        {
            builder.setFullScreenIntent(fullScreenPendingIntent, true);
        }
        return builder.build();
    }

    /**
     * Copies the int array resource into the long[] that vibration APIs take, for example {0, 300,
     * 200, 300} becomes the same values as longs.
     */
    public static long[] getVibrationPattern(Context context)
    {
        int resId = PopinfoUtils.getResourceId(context, "popinfo_vibration_pattern", "array");
        Resources resources = context.getResources();
        int[] defaultPatterns = resources.getIntArray(resId);
        long[] patterns = new long[defaultPatterns.length];
        for (int i = 0; i < defaultPatterns.length; ++i)
        {
            patterns[i] = defaultPatterns[i];
        }

        return patterns;
    }

    public static String getAlarmSoundUri(Context context)
    {
        int resId = PopinfoUtils.getResourceId(context, "popinfo_alarm", "raw");
        return "android.resource://" + context.getPackageName() + "/" + resId;
    }

    public static boolean isMultipleEnabled(Context context)
    {
        return PopinfoUtils.getBoolResource(context, "popinfo_notification_multiple_enabled");
    }

    /**
     * Id 0 is also what parseNotificationId returns when multiple notifications are off, so in
     * that mode this clears the single shared notification.
     */
    public static void cancelDefault(Context context)
    {
        cancelNotification(context, 0);
    }

    /**
     * The long is turned into a string and sent through the same parsing as showNotification, so
     * both methods resolve to matching ids.
     */
    public static void cancelNotification(Context context, long identifier)
    {
        int notificationId = toNotificationId(context, identifier);
        getNotificationManager(context).cancel("popinfo", notificationId);
    }

    /**
     * When multiple notifications are off, every call uses id 0, so each new notification replaces
     * the last.
     */
    public static void showNotification(Context context, Notification notification, @NonNull String identifier)
    {
        int notificationId = parseNotificationId(context, identifier);
        getNotificationManager(context).notify("popinfo", notificationId, notification);
    }

    /**
     * downloadIcon must report success before the file is decoded. The file path comes from
     * toSafeFileName of the same name. The bitmap is scaled to the platform's large-icon size
     * without filtering.
     */
    private static Bitmap loadLargeIcon(Context context, String imageFileName)
    {
        File iconFile = context.getFileStreamPath(PopinfoUtils.toSafeFileName(imageFileName));
        if (!PopinfoUtils.downloadIcon(context, imageFileName))
        {
            return null;
        }

        Bitmap sourceBitmap = BitmapFactory.decodeFile(iconFile.getPath());
        // A downloaded file that is no image gives no large icon.
        if (sourceBitmap == null)
        {
            return null;
        }
        Resources resources = context.getResources();
        int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
        int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
        return Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
    }

    private static int toNotificationId(Context context, long identifier)
    {
        return parseNotificationId(context, String.valueOf(identifier));
    }

    /**
     * Gives 0 when the identifier is empty, when multiple notifications are off, or when the
     * identifier is not numeric. Otherwise only its last five characters are parsed: "1234567"
     * gives "34567", which is 34567, "42" gives 42 and "ab12" gives 0.
     */
    private static int parseNotificationId(Context context, String identifier)
    {
        if (TextUtils.isEmpty(identifier))
        {
            return 0;
        }

        if (!isMultipleEnabled(context))
        {
            return 0;
        }

        try
        {
            // Only the last five characters are used as the notification id
            int length = identifier.length();
            if (length > 5)
            {
                identifier = identifier.substring(length - 5);
            }

            return Integer.valueOf(identifier);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Created on first use and then reused, so the Context of the first call is the one that
     * supplies the manager.
     */
    private static NotificationManager getNotificationManager(Context context)
    {
        if (notificationManager != null)
        {
            return notificationManager;
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    /**
     * Uses the popinfo_notification_icon drawable when it exists, and the app icon when the lookup
     * returns 0.
     */
    private static int getSmallIconResId(Context context)
    {
        int resId = PopinfoUtils.getResourceId(context, "popinfo_notification_icon", "drawable");
        if (resId != 0)
        {
            return resId;
        }

        return PopinfoUtils.getAppIcon(context);
    }
}

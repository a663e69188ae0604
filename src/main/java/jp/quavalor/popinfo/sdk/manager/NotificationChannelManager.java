/*
 * Manages the app's Android notification channels under three fixed ids: a legacy one, a "new" one
 * and one for devices where isQOrLater holds. On those devices refreshChannels deletes the legacy
 * and "new" channels, then either creates the Q channel or rewrites its description. Each channel
 * is built from string and boolean resources plus the stored sound and vibration flags, covering
 * name, importance, description, lock-screen visibility, vibration and sound. The ensure and
 * update methods do nothing when the customize resource is on or push is not used. Most methods
 * require API level O, so callers must check the SDK version first.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;

public final class NotificationChannelManager
{
    /**
     * Only looked up and deleted by this class; nothing here creates a channel under this id.
     */
    public static String getLegacyChannelId(Context context)
    {
        return "popinfo_notification";
    }

    /**
     * Used for posting where isQOrLater is false; refreshChannels deletes it on devices where it
     * holds.
     */
    public static String getNewChannelId(Context context)
    {
        return "popinfo_notification_new";
    }

    public static String getQChannelId(Context context)
    {
        return "popinfo_notification_q_or_higher";
    }

    /**
     * Picks the channel id used for posting. Devices where isQOrLater holds get the Q channel
     * id, and all others get the "new" channel id.
     */
    public static String getNotificationChannelId(Context context)
    {
        if (PopinfoUtils.isQOrLater())
        {
            return getQChannelId(context);
        }

        return getNewChannelId(context);
    }

    /**
     * True only when the platform has a channel registered under the legacy id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean hasLegacyChannel(Context context)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(getLegacyChannelId(context));
        return channel != null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean hasQChannel(Context context)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(getQChannelId(context));
        return channel != null;
    }

    /**
     * Deletions run on every call, but the Q channel step goes through ensureQChannel or
     * updateQChannelDescription. Both return early when customization is on or push is unused. In
     * those cases the old channels are removed and no Q channel is created or changed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void refreshChannels(Context context)
    {
        // Returns without doing anything unless isQOrLater holds.
        if (!PopinfoUtils.isQOrLater())
        {
            return;
        }

        // Both older channels are removed before the Q channel is checked, so after this call
        // neither the legacy nor the "new" id remains registered.
        deleteLegacyChannel(context);
        deleteNewChannel(context);
        // A fresh Q channel is built only when none exists. An existing one keeps its stored
        // settings and only gets the current description resource.
        if (!hasQChannel(context))
        {
            ensureQChannel(context);
        }
        else
        {
            updateQChannelDescription(context);
        }
    }

    /**
     * Takes the platform's stored "new" channel if there is one, otherwise a freshly built one,
     * and registers it. Calling this again with nothing changed re-submits the same channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void ensureNewChannel(Context context)
    {
        if (NotificationHelper.isCustomizeEnabled(context))
        {
            return;
        }
        if (!PopInfoSettings.usesPush(context))
        {
            return;
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(getOrCreateNewChannel(context));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void ensureQChannel(Context context)
    {
        if (NotificationHelper.isCustomizeEnabled(context))
        {
            return;
        }
        if (!PopInfoSettings.usesPush(context))
        {
            return;
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(getOrCreateQChannel(context));
    }

    /**
     * Overwrites the description even when the resource is empty, unlike createNewChannel, which
     * skips an empty description. Re-registering under the same id is how the platform receives
     * the new description.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void updateNewChannelDescription(Context context)
    {
        if (NotificationHelper.isCustomizeEnabled(context))
        {
            return;
        }
        if (!PopInfoSettings.usesPush(context))
        {
            return;
        }

        NotificationChannel channel = getOrCreateNewChannel(context);
        channel.setDescription(getChannelDescription(context));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(channel);
    }

    /**
     * Same steps as updateNewChannelDescription, applied to the Q channel id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void updateQChannelDescription(Context context)
    {
        if (NotificationHelper.isCustomizeEnabled(context))
        {
            return;
        }
        if (!PopInfoSettings.usesPush(context))
        {
            return;
        }

        NotificationChannel channel = getOrCreateQChannel(context);
        channel.setDescription(getChannelDescription(context));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(channel);
    }

    /**
     * The lookup guards the delete, so calling this when the channel is absent does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void deleteLegacyChannel(Context context)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(getLegacyChannelId(context)) != null)
        {
            manager.deleteNotificationChannel(getLegacyChannelId(context));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void deleteNewChannel(Context context)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(getNewChannelId(context)) != null)
        {
            manager.deleteNotificationChannel(getNewChannelId(context));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void deleteQChannel(Context context)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(getQChannelId(context)) != null)
        {
            manager.deleteNotificationChannel(getQChannelId(context));
        }
    }

    /**
     * Returns the platform's stored channel when present, keeping whatever settings it now holds.
     * Otherwise it returns a new object that is not yet registered, and the caller must pass it to
     * createNotificationChannel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel getOrCreateNewChannel(Context context)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(getNewChannelId(context));
        if (channel == null)
        {
            channel = createNewChannel(context);
        }

        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel getOrCreateQChannel(Context context)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(getQChannelId(context));
        if (channel == null)
        {
            channel = createQChannel(context);
        }

        return channel;
    }

    /**
     * Builds but does not register the channel. Sound and vibration follow the stored flags at
     * build time. Because getOrCreateNewChannel reuses a stored channel, later flag changes never
     * reach a channel that already exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel createNewChannel(Context context)
    {
        NotificationChannel notificationChannel = new NotificationChannel(
                getNewChannelId(context),
                getChannelName(context),
                getChannelImportance(context)
        );

        // A null or empty description resource leaves the channel without a description.
        if (!TextUtils.isEmpty(getChannelDescription(context)))
        {
            notificationChannel.setDescription(getChannelDescription(context));
        }
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        boolean vibrationEnabled = PopinfoPreferences.getFlag(context, "popinfo_vibration_enabled");
        applyVibration(context, notificationChannel, vibrationEnabled);

        boolean soundEnabled = PopinfoPreferences.getFlag(context, "popinfo_sound_enabled");
        applySound(context, notificationChannel, soundEnabled);

        notificationChannel.setShowBadge(true);
        return notificationChannel;
    }

    /**
     * Identical to createNewChannel except for the id, so changes to one usually belong in both.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel createQChannel(Context context)
    {
        NotificationChannel notificationChannel = new NotificationChannel(
                getQChannelId(context),
                getChannelName(context),
                getChannelImportance(context)
        );

        if (!TextUtils.isEmpty(getChannelDescription(context)))
        {
            notificationChannel.setDescription(getChannelDescription(context));
        }
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        boolean vibrationEnabled = PopinfoPreferences.getFlag(context, "popinfo_vibration_enabled");
        applyVibration(context, notificationChannel, vibrationEnabled);

        boolean soundEnabled = PopinfoPreferences.getFlag(context, "popinfo_sound_enabled");
        applySound(context, notificationChannel, soundEnabled);

        notificationChannel.setShowBadge(true);
        return notificationChannel;
    }

    /**
     * When enabled, the pattern comes from the popinfo_vibration_pattern array resource. When
     * disabled, vibration is switched off and the pattern is cleared.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void applyVibration(Context context, NotificationChannel channel, boolean enabled)
    {
        if (enabled)
        {
            channel.enableVibration(true);
            channel.setVibrationPattern(NotificationHelper.getVibrationPattern(context));
        }
        else
        {
            channel.enableVibration(false);
            channel.setVibrationPattern(null);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void applySound(Context context, NotificationChannel channel, boolean enabled)
    {
        // A null URI with null attributes gives a silent channel.
        if (!enabled)
        {
            channel.setSound(null, null);
            return;
        }

        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
        attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        // The boolean resource picks the usage: true gives USAGE_ALARM, false gives
        // USAGE_NOTIFICATION. The content type is sonification either way.
        boolean useAlarm = PopinfoUtils.getBoolResource(
                context,
                "popinfo_notification_use_alarm_audio_signal"
        );

        if (useAlarm)
        {
            attributesBuilder.setUsage(AudioAttributes.USAGE_ALARM);
        }
        else
        {
            attributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
        }

        // The sound is the app's own raw resource, addressed by the URI that getAlarmSoundUri
        // builds.
        channel.setSound(Uri.parse(NotificationHelper.getAlarmSoundUri(context)), attributesBuilder.build());
    }

    /**
     * Falls back to "Info" when the resource is null, empty or longer than 40 characters. For
     * example, "News" is returned as is, while a 41-character name gives "Info".
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String getChannelName(Context context)
    {
        String name = PopinfoUtils.getStringResource(context, "popinfo_notification_channel_name");
        String fallbackName = "Info";
        if (name == null || TextUtils.isEmpty(name))
        {
            return fallbackName;
        }

        if (name.length() > 40)
        {
            return fallbackName;
        }

        return PopinfoUtils.getStringResource(context, "popinfo_notification_channel_name");
    }

    private static String getChannelDescription(Context context)
    {
        return PopinfoUtils.getStringResource(context, "popinfo_notification_channel_desc");
    }

    /**
     * Reads the importance for this device class and parses it. For example, "4" gives 4. Both "7"
     * (out of range) and "abc" (NumberFormatException) fall back to getDefaultImportance, as does
     * an empty or null setting.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static int getChannelImportance(Context context)
    {
        try
        {
            String importanceSetting = getImportanceSetting(context);

            if (importanceSetting == null || TextUtils.isEmpty(importanceSetting))
            {
                return getDefaultImportance(context);
            }

            int importance = Integer.valueOf(importanceSetting);
            // Only values in the valid importance range (0..5) are accepted
            if (importance < NotificationManager.IMPORTANCE_NONE || importance > NotificationManager.IMPORTANCE_MAX)
            {
                return getDefaultImportance(context);
            }

            return importance;
        }
        catch (NumberFormatException e)
        {
            return getDefaultImportance(context);
        }
    }

    /**
     * Devices where isQOrLater holds default to high importance, and all others to default
     * importance.
     */
    private static int getDefaultImportance(Context context)
    {
        return PopinfoUtils.isQOrLater()
                ? NotificationManager.IMPORTANCE_HIGH
                : NotificationManager.IMPORTANCE_DEFAULT;
    }

    /**
     * Separate resources for devices where isQOrLater holds and for all others, matching the split
     * in getDefaultImportance.
     */
    private static String getImportanceSetting(Context context)
    {
        if (PopinfoUtils.isQOrLater())
        {
            return PopinfoUtils.getStringResource(
                    context,
                    "popinfo_notification_channel_importance_q_or_higher"
            );
        }
        return PopinfoUtils.getStringResource(context, "popinfo_notification_channel_importance");
    }
}

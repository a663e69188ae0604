package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;

/**
 * ポピンフォSDKの設定ファイルの読み書きを行う歳、統一したインターフェイスを介して利用するためのクラスです。
 */
public final class PopinfoPreferences {

    /**
     * 設定値の保存先
     */
    private static SharedPreferences preferences;

    /**
     * {@link SharedPreferences}へ値をセットするためのエディタ
     */
    private static Editor editor;

    /**
     * このクラスのSharedPreferencesのエディタを返します。
     *
     * @return SharedPreferencesのエディタ
     */
    static Editor getEditor(Context context) {
        // One editor is cached statically and shared by every put and remove method. Each commit
        // therefore also writes any pending edits made through it elsewhere.
        if (editor == null) {
            editor = getPreferences(context).edit();
        }
        return editor;
    }

    /**
     * 指定されたキーに関連付けられた値が保存されているかどうかを返します。
     *
     * @param context
     *            {@link Context}
     * @param key
     *            キー
     * @return {@code true} 値が保存されている {@code false} それ以外の場合
     */
    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    /**
     * これまでにアクセスされていない場合は、{@link PreferenceManager#getDefaultSharedPreferences(Context)}
     * から設定を取得します。<br>
     * 2回目以降のアクセスでは、保持している設定を返します。
     *
     * @return 設定
     */
    static SharedPreferences getPreferences(Context context) {
        // The first context passed binds the default preferences. Every later call reuses them
        // whatever context it receives.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences;
    }

    /**
     * 指定された名前に関連付けられたboolean値を取得します。
     *
     * @param context
     *            {@link Context}
     * @param name
     *            boolean値に関連付けられた名前
     * @return 名前に関連づいたboolean値。値が見つからない場合は
     *         {@code false}
     */
    public static boolean getFlag(Context context, String name) {
        try {
            // Any exception, such as ClassCastException when the key holds a non-boolean value,
            // yields false.
            return getPreferences(context).getBoolean(name, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 指定された名前に関連付けられたint値を取得します。
     *
     * @param context
     *            {@link Context}
     * @param name
     *            int値に関連付けられた名前
     * @return 名前に関連付けられたint値。値が見つからない場合は
     *         {@code 0}
     */
    public static int getInt(Context context, String name) {
        try {
            // A key stored with another type throws ClassCastException, which yields 0 here.
            return getPreferences(context).getInt(name, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 指定された名前に関連付けられたlong値を取得します。
     *
     * @param context
     *            {@link Context}
     * @param name
     *            long値に関連付けられた名前
     * @return 名前に関連付けられたlong値。値が見つからない場合は
     *         {@code 0}
     */
    public static long getLong(Context context, String name) {
        try {
            // getLong throws on a value stored as Integer, so such a key also reads as 0.
            return getPreferences(context).getLong(name, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 指定された名前に関連付けられたString値を取得します。
     *
     * @param context
     *            {@link Context}
     * @param name
     *            String値に関連付けられた名前
     * @return 名前に関連付けられたString値。値が見つからない場合は
     *         {@code null}
     */
    public static String getStringValue(Context context, String name) {
        try {
            // A missing key and a value of another type both yield null.
            return getPreferences(context).getString(name, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 指定された名前に関連付けられたboolean値を取得します。<br>
     * 名前が見つからない場合はdefaultBoolean値を返す
     *
     * @param context
     *            {@link Context}
     * @param name
     *            boolean値に関連付けられた名前
     * @return 名前に関連付けられたboolean値。値が見つからない場合は指定した値
     */
    public static boolean getBooleanOrDefault(Context context, String name, boolean defaultBoolean) {
        try {
            // Read failures return defaultBoolean as well as missing keys.
            return getPreferences(context).getBoolean(name, defaultBoolean);
        } catch (Exception e) {
            return defaultBoolean;
        }
    }

    /**
     * 位置情報機能の有効/無効のフラグを返します。
     *
     * @param context
     *            {@link Context}
     * @return {@code true}位置情報機能は有効。 {@code false}
     *         それ以外の場合。
     */
    public static boolean isLocationEnabled(Context context) {
        return PopinfoPreferences.getFlag(context, "popinfo_location_enabled");
    }

    /**
     * SDKが有効化状態になっているかどうかを返します。
     *
     * @param context
     *            {@link Context}
     * @return {@code true} 有効化状態である{@code false}
     *         それ以外の場合。
     */
    public static boolean isEnabled(Context context) {
        return PopinfoPreferences.getFlag(context, "popinfo_enabled");
    }

    /**
     * メッセージ受信済みのフラグの値を取得します。
     *
     * @param context
     *            {@link Context}
     * @return {@code true} 受信済み {@code false}
     *         それ以外の場合。
     */
    public static boolean hasMessagesReceived(Context context) {
        return getFlag(context, "popinfo_messages_received");
    }

    /**
     * アナリティクスを利用するかどうかを返します。
     *
     * @param context
     *            {@link Context}
     * @return {@code true} 利用する {@code false} それ以外の場合
     */
    public static boolean usesAnalytics(Context context) {
        // Read from PopInfoSettings, not from the stored preferences.
        return PopInfoSettings.getBooleanMeta(context, "POPINFO_USES_ANALYTICS");
    }

    /**
     * IDが設定され、サーバーに登録済みの登録IDが現在の登録IDと一致するかどうかを返します。
     *
     * @param context
     *            コンテキスト
     * @return {@code true} 登録済み {@code false} それ以外
     */
    public static boolean isRegistered(Context context) {
        // popinfo_id and the server-registered ID must both be stored. A null current registration
        // ID never matches, because equals with a null argument is false.
        String popinfoId = getId(context);
        String registered = getServerRegisteredId(context);
        if (popinfoId != null && registered != null
                && registered.equals(getRegistrationId(context))) {
            return true;
        }
        return false;
    }

    /**
     * 登録IDを取得します。
     *
     * @param context
     *            コンテキスト
     * @return 登録ID
     */
    public static String getRegistrationId(Context context) {
        return getStringValue(context, "popinfo_registration_id");
    }

    /**
     * サーバーに登録済みの登録IDを取得します。
     *
     * @param context
     *            コンテキスト
     * @return サーバーに登録済みの登録ID
     */
    public static String getServerRegisteredId(Context context) {
        return getStringValue(context, "popinfo_server_registered_id");
    }

    /**
     * 配信・レポートにかかる登録IDを取得します。
     *
     * @param context
     *            {@link Context}
     * @return 登録ID
     */
    public static String getId(Context context) {
        return getStringValue(context, "popinfo_id");
    }

    /**
     * ユーザーを表す内部IDを取得します。
     *
     * @param context
     *            {@link Context}
     * @return 取得したユーザーを表す内部ID
     */
    public static String getUserId(Context context) {
        return getStringValue(context, "popinfo_user_id");
    }

    /**
     * 位置情報の要求時刻を設定します。
     *
     * @param context
     *            {@link Context}
     * @param value
     *            時間
     */
    public static void setLocationRequestTime(Context context, long value) {
        putLong(context, "popinfo_location_request_time", value);
    }

    public static void setLocationAlarmTime(Context context, long value) {
        putLong(context, "popinfo_location_alarm_time", value);
    }

    public static long getLocationRequestTime(Context context) {
        return getLong(context, "popinfo_location_request_time");
    }

    public static long getLocationAlarmTime(Context context) {
        return getLong(context, "popinfo_location_alarm_time");
    }

    public static void setGetInfoAlarmTime(Context context, long value) {
        putLong(context, "popinfo_getinfo_alarm_time", value);
    }

    public static int getLocationIntervalMillis(Context context) {
        String defaultInterval = PopinfoUtils.getStringResource(
                context,
                "popinfo_location_interval_default");
        try {
            // The stored value is in minutes: "10" gives 60 * 1000 * 10 = 600000 ms. Without a
            // stored value the config default is used. A non-numeric string, or null when both are
            // missing, falls back to 300000 ms. Values above 35791 minutes overflow int.
            return 60 * 1000 * Integer.parseInt(getString(context,
                    "popinfo_location_interval", defaultInterval));
        } catch (NumberFormatException nfe) {
            // 5分間隔
            return 1000 * 60 * 5;
        }
    }

    /**
     * 配信・レポートにかかる登録IDを設定します。
     *
     * @param context
     * @param value
     */
    public static void setId(Context context, String value) {
        putString(context, "popinfo_id", value);
    }

    /**
     * ユーザーを表す内部IDを設定します。
     *
     * @param context
     *            {@link Context}
     * @param value
     *            ユーザーを表す内部ID
     */
    public static void setUserId(Context context, String value) {
        putString(context, "popinfo_user_id", value);
    }

    /**
     * 配信時の登録IDを設定します。
     *
     * @param context
     *            {@link Context}
     * @param value
     *            設定する値
     */
    public static void setRegistrationId(Context context, String value) {
        putString(context, "popinfo_registration_id", value);
    }

    /**
     * 規約上の同意確認がすべて済んでいるかどうかを返します。
     *
     * @param context
     * @return {@code true} 同意確認が不要 {@code false} 同意確認が必要
     */
    public static boolean isAgreementComplete(Context context) {
        // True only when neither push nor location agreement is pending. Both checks can write
        // preferences. If push is pending, the location check does not run because of
        // short-circuiting.
        return !needsPushAgreement(context) && !needsLocationAgreement(context);
    }

    /**
     * メッセージ受信済みのフラグの値をセットする。
     * @param context {@link Context}
     * @param received {@code true} 受信済み {@code false} それ以外の場合。
     */
    public static void setMessagesReceived(Context context, boolean received) {
        putBoolean(context, "popinfo_messages_received", received);
    }

    /**
     * 指定された名前に関連付けられたString値を設定します。
     *
     * @param context
     *            {@link Context}
     * @param name
     *            String値に関連付けられた名前
     * @param value
     *            設定するString値
     */
    public static void putString(Context context, String name, String value) {
        Editor editor = getEditor(context);
        editor.putString(name, value);
        // commit writes synchronously to disk on the calling thread.
        editor.commit();
    }

    /**
     * 指定された名前に関連付けられたboolean値を設定します。
     *
     * @param context
     *            {@link Context}
     * @param name
     *            String値に関連付けられた名前
     * @param value
     *            設定するboolean値
     */
    public static void putBoolean(Context context, String name, boolean value) {
        Editor editor = getEditor(context);
        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * 指定された名前に関連付けられたlong値を設定します。
     *
     * @param context
     *            {@link Context}
     * @param name
     *            String値に関連付けられた名前
     * @param value
     *            設定するlong値
     */
    public static void putLong(Context context, String name, long value) {
        Editor editor = getEditor(context);
        editor.putLong(name, value);
        editor.commit();
    }

    /**
     * 指定された名前に関連付けられたint値を設定します。
     *
     * @param context
     *            {@link Context}
     * @param name
     *            String値に関連付けられた名前
     * @param value
     *            設定するint値
     */
    public static void putInt(Context context, String name, int value) {
        Editor editor = getEditor(context);
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * 指定された名前に関連付けられたString値を取得します。
     *
     * @param context
     *            {@link Context}
     * @param name
     *            String値に関連付けられた名前
     * @param defaultString
     *            名前に関連付けられたString値が見つからなかった場合に返す値
     * @return 名前に関連付けられたString値。値が見つからない場合は
     *         {@code defaultString}
     */
    public static String getString(Context context, String name, String defaultString) {
        try {
            return getPreferences(context).getString(name, defaultString);
        } catch (Exception e) {
            // On failure this returns null, not defaultString. getLocationIntervalMillis then ends
            // in its 5-minute fallback.
            return null;
        }
    }

    /**
     * 指定された名前に関連付けられている値を削除します。
     *
     * @param context
     *            {@link Context}
     * @param name
     *            要素に関連付けられた名前
     */
    public static void remove(Context context, String name) {
        Editor editor = getEditor(context);
        editor.remove(name);
        editor.commit();
    }

    /**
     * SDKの有効/無効のフラグをセットします。
     *
     * @param context
     *            {@link Context}
     * @param enabled
     *            {@code true}SDKは有効{@code false} それ以外の場合
     */
    static void setEnabled(Context context, boolean enabled) {
        putBoolean(context, "popinfo_enabled", enabled);
    }

    /**
     * 位置情報機能の有効/無効のフラグをセットします。
     *
     * @param context
     *            {@link android.content.Context}
     * @param enabled
     *            {@code true}位置情報機能は有効{@code false} それ以外の場合
     */
    static void setLocationEnabled(Context context, boolean enabled) {
        putBoolean(context, "popinfo_location_enabled", enabled);
    }

    /**
     * サーバーに登録された登録IDを設定します。
     *
     * @param context
     *            {@link Context}
     * @param registered
     *            サーバーに登録された登録ID
     */
    public static void setServerRegisteredId(Context context, String registered) {
        putString(context, "popinfo_server_registered_id", registered);
    }

    /**
     * サーバーに登録された登録IDが最新かどうかを確認します。
     *
     * @param context
     *            {@link Context}
     * @return {@code ture} IDが最新。 {@code false} それ以外の場合
     */
    public static boolean isServerRegistrationCurrent(Context context) {
        String popinfoId = getId(context);
        // TextUtils.equals treats two nulls as equal. With popinfo_id set and neither registration
        // ID stored, this returns true, unlike isRegistered.
        return popinfoId != null && TextUtils.equals(getRegistrationId(context), getServerRegisteredId(context));
    }

    /**
     * Push利用の同意確認を求める必要があるかどうかを返します。
     *
     * @param context
     *            {@link Context}
     * @return {@code true} 同意確認が必要{@code false} 同意確認が不要
     */
    static boolean needsPushAgreement(Context context) {
        // Always false when the config does not use push agreement.
        if (!PopInfoSettings.isSkipPushAgreement(context)) {
            // int値で保存された同意フラグをboolean値に変換する。
            Map<String, ?> storedValues = getPreferences(context).getAll();
            // A flag stored as Integer is rewritten once as a boolean. Any positive value becomes
            // true and 0 or negative becomes false, so getFlag can read it afterwards.
            if (storedValues.get("popinfo_agreement_push") instanceof Integer) {
                boolean agreed = (getInt(context, "popinfo_agreement_push") > 0);
                putBoolean(context, "popinfo_agreement_push", agreed);
            }
            // With messages on by default and no agreement stored, messages are enabled here even
            // though the method still reports that agreement is needed.
            if (PopInfoSettings.isMessageEnabledByDefault(context)
                    && !getFlag(context, "popinfo_agreement_push")) {
                setEnabled(context, true);
            }
            return !getFlag(context, "popinfo_agreement_push");
        }
        return false;
    }

    /**
     * 位置情報利用の同意確認を求める必要があるかどうかを返します。
     *
     * @param context
     *            {@link Context}
     * @return {@code true} 同意確認が必要{@code false} 同意確認が不要
     */
    static boolean needsLocationAgreement(Context context) {
        if (PopInfoSettings.usesLocationSource(context)) {
            // int値で保存された同意フラグをboolean値に変換する。
            Map<String, ?> storedValues = getPreferences(context).getAll();
            boolean agree;
            // Same one-time Integer-to-boolean migration as for the push agreement flag.
            if (storedValues.get("popinfo_agreement_location") instanceof Integer) {
                agree = (getInt(context, "popinfo_agreement_location") > 0x0);
                putBoolean(context, "popinfo_agreement_location", agree);
            } else {
                agree = getFlag(context, "popinfo_agreement_location");
            }
            // Bluetooth agreement is checked only after location is agreed and only on devices
            // that support Bluetooth. Elsewhere the location agreement alone is enough.
            if (!agree) {
                return true;
            } else if (PopInfoSettings.usesIBeacon(context)) {
                // Bluetoothの同意を確認する
                if (PopinfoUtils.isLocationFeatureEnabled(context)
                        && !getFlag(context, "popinfo_agreement_bluetooth")) {
                    return true;
                }
            }
        }
        return false;
    }

    // Times the boot handler resets so that login, terms and device status are sent again.
    public static void setLoginSentTime(Context context, long time) {
        putLong(context, "popinfo_login_sent_time", time);
    }

    public static void setTermSentTime(Context context, long time) {
        putLong(context, "popinfo_term_sent_time", time);
    }

    public static void setDeviceStatusSentTime(Context context, long time) {
        putLong(context, "popinfo_device_status_sent_time", time);
    }
}

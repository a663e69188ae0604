/*
 * Stores and reads app settings in the default SharedPreferences, keeping user and session strings
 * as Blowfish-encrypted Base64 through BlowfishCipher while ints and booleans are stored as plain
 * values. A single Editor, made in the constructor, is reused by every write method, and each
 * write ends with commit(), so the change is on disk before the method returns. Reads take strings
 * back through readEncryptedString, which decrypts them and falls back to the caller's default
 * when the key is absent.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.Log;

import androidx.preference.PreferenceManager;

import jp.co.quabetor.QuabetorOfficialApp.type.CollectDistributionMapper;

public class AppPreferences {
    private static final String TAG = "l";

    /**
     * Both are created once per instance in the constructor; every write and clear method below
     * goes through this one editor.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * Static, so it can be used without an instance. It throws IllegalArgumentException for a null
     * context, and also whenever the accompanying field comparison does not hold; otherwise it
     * reads the stored int, with the field M as the default.
     */
    public static int getInqStatusAppWidgetIntervalMinutes(Context context) {
        Logger.log(Log.VERBOSE, TAG, "getInqStatusAppWidgetIntervalMinutes()", null);
        int contextCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.d;
        if (context != null && contextCheck + 465 == (contextCheck + 75) << 2) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("appwidget_inq_status_interval",
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M);
        } else {
            throw new IllegalArgumentException("context is NULL");
        }
    }

    /**
     * Removes the three login keys and writes them in one commit, leaving profile data in place.
     */
    public final void clearLoginSession() {
        editor.remove("login_session_id");
        editor.remove("login_token_id");
        editor.remove("login_jwt");
        editor.commit();
    }

    public final void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The key and the plaintext value are passed to Logger before encryption. encryptToBase64
     * returns null for null input or on any cipher error, and that null is what putString
     * receives.
     */
    public final void saveEncryptedString(String key, String value) {
        Logger.log(Log.VERBOSE, TAG, "set " + key + " = " + value, null);
        editor.putString(key, BlowfishCipher.encryptToBase64(value));
        editor.commit();
    }

    public final void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Stores only mapper.code, encrypted, under the key spelled exactly as written here; readers
     * must use the same spelling.
     */
    public final void saveLatestPaymentDistribution(CollectDistributionMapper mapper) {
        saveEncryptedString("latest_selected_invoice_payment_distriubtion", mapper.code);
    }

    public final boolean readBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public final int readInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * The default is returned as-is and is never decrypted. If a stored value fails to decrypt,
     * decryptFromBase64 returns null, and the second check can then swap in the default. For
     * example, getUserCity() on an absent key returns "".
     */
    public final String readEncryptedString(String key, String defaultValue) {
        String v = prefs.getString(key, null);
        if (v != null) {
            v = BlowfishCipher.decryptFromBase64(v);
        } else {
            v = defaultValue;
        }
        int valueCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z;
        if (v == null && valueCheck + 331 == (valueCheck + 37) << 2) {
            v = defaultValue;
        }
        Logger.log(Log.VERBOSE, TAG, "get " + key + " = " + v, null);
        return v;
    }

    /**
     * Removes the login keys, both kuroneko id keys and every profile key in a single commit.
     */
    public final void clearUserInfo() {
        editor.remove("user_last_name");
        editor.remove("user_first_name");
        editor.remove("login_session_id");
        editor.remove("login_token_id");
        editor.remove("login_jwt");
        editor.remove("login_kuroneko_id");
        editor.remove("kuroneko_id");
        editor.remove("user_mail_address");
        editor.remove("user_mail_kind");
        editor.remove("user_prefecture");
        editor.remove("user_city");
        editor.remove("user_street_number");
        editor.remove("user_building");
        editor.remove("user_company_name");
        editor.remove("user_division_name");
        editor.remove("user_zip_code");
        editor.remove("user_telephone");
        editor.remove("user_machiaza_cd");
        editor.remove("user_banchi");
        editor.remove("user_gou");
        editor.remove("user_honnin_ninsyo");
        editor.remove("nyan_pay_policy_flg");
        editor.commit();
    }

    /**
     * Works for any key regardless of how it was written, and commits at once.
     */
    public final void removeValue(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns the stored text without decrypting it, so for keys written by saveEncryptedString
     * this is the Base64 ciphertext.
     */
    public final String readRawString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Same profile keys as clearUserInfo, but the three login keys and both kuroneko id keys are
     * kept.
     */
    public final void clearUserAddress() {
        editor.remove("user_last_name");
        editor.remove("user_first_name");
        editor.remove("user_mail_address");
        editor.remove("user_mail_kind");
        editor.remove("user_prefecture");
        editor.remove("user_city");
        editor.remove("user_street_number");
        editor.remove("user_building");
        editor.remove("user_company_name");
        editor.remove("user_division_name");
        editor.remove("user_zip_code");
        editor.remove("user_telephone");
        editor.remove("user_machiaza_cd");
        editor.remove("user_banchi");
        editor.remove("user_gou");
        editor.remove("user_honnin_ninsyo");
        editor.remove("nyan_pay_policy_flg");
        editor.commit();
    }


    /**
     * Every profile getter defaults to "", so callers get an empty string rather than null when
     * nothing was saved.
     */
    public final String getUserZipCode() {
        return readEncryptedString("user_zip_code", "");
    }

    public final String getUserPrefecture() {
        return readEncryptedString("user_prefecture", "");
    }

    public final String getUserCity() {
        return readEncryptedString("user_city", "");
    }

    public final String getUserStreetNumber() {
        return readEncryptedString("user_street_number", "");
    }

    public final String getUserBuilding() {
        return readEncryptedString("user_building", "");
    }

    public final String getUserTelephone() {
        return readEncryptedString("user_telephone", "");
    }

    public final String getUserCompanyName() {
        return readEncryptedString("user_company_name", "");
    }

    public final String getUserDivisionName() {
        return readEncryptedString("user_division_name", "");
    }

    public final String getUserLastName() {
        return readEncryptedString("user_last_name", "");
    }

    public final String getUserFirstName() {
        return readEncryptedString("user_first_name", "");
    }

    public final String getUserMailAddress() {
        return readEncryptedString("user_mail_address", "");
    }

    public final String getUserMailKind() {
        return readEncryptedString("user_mail_kind", "");
    }

    /**
     * Passes null as the default, and "1".equals tolerates it, so this is true only when a value
     * decrypting to exactly "1" is stored.
     */
    public final boolean isNyanPayPolicy() {
        return "1".equals(readEncryptedString("nyan_pay_policy_flg", null));
    }
}

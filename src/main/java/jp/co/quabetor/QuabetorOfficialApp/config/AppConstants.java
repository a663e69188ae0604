/*
 * Holds one fixed identifier, typed Object, so callers cast it before use.
 */
package jp.co.quabetor.QuabetorOfficialApp.config;

public final class AppConstants {

    // 固定ID
    static public final Object fixedId;

    static {
        fixedId = "987654321098";
    }
}

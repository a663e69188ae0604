/*
 * Carries the login screen's inputs through the three login calls, which read its fields into
 * request parameters. It also receives the device ID and trust state from the second call.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * What the login screen sends through its three calls (ID and password, one-time password,
 * Popinfo ID registration), and what the second-auth call answers about the device.
 */
public class LoginInfo {
    public String kuronekoId;
    public String password;
    public String trustDeviceId;
    public String trustKuronekoId;
    public String onetimePassword;
    /** The device ID the server gave for a trusted device. */
    public String deviceId;
    public boolean saveId;
    public boolean trustDevice;
    /** True when the server no longer trusts the stored device. */
    public boolean trustRevoked;

    /** True when a stored trust belongs to this ID. */
    public boolean isTrustAvailable() {
        // Needs both stored IDs to be non-empty and the stored trusted ID to equal the entered one
        // exactly, case included; for example, a trust stored for "abc" is not used when "ABC" is
        // typed.
        return StringUtils.isNotEmpty(trustDeviceId) && StringUtils.isNotEmpty(trustKuronekoId)
                && trustKuronekoId.equals(kuronekoId);
    }
}

/*
 * Maps notice mail kinds to their codes and back, falling back to PC so from never returns null.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

/**
 * Kind of a notice mail address; code is the value sent (…MailKb).
 */
public enum MailKindMapper {
    PC("1"),
    MOBILE("2");

    public final String code;

    MailKindMapper(String code) {
        this.code = code;
    }

    /** The kind with this code (…MailKb); an empty, missing or unknown code gives PC. */
    public static MailKindMapper from(String code) {
        // Example: from("2") gives MOBILE, while from("3"), from("") and from(null) all give PC.
        for (MailKindMapper value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return PC;
    }
}

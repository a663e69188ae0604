/*
 * Null-tolerant string helpers: emptiness and blankness tests, null-to-empty conversion, a digit
 * check, bounded slicing, zero padding, and the length and character checks for reservation
 * passwords, with a generator that satisfies both checks.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // trim removes characters up to U+0020, so a text of spaces, tabs or newlines counts as
        // blank, while a full-width space does not.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String emptyIfNull(String s) {
        return nullToEmpty(s);
    }

    /** Never null: the text without surrounding white space. */
    public static String normalize(String s) {
        return nullToEmpty(s).trim();
    }

    /** True for a non-empty text of ASCII digits only. */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        // Only '0' to '9' pass, so a sign, a decimal point or a full-width digit makes the result
        // false.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** Up to length characters from start; a text too short gives what is there ("" past its end). */
    public static String slice(String s, int start, int length) {
        if (s == null || start >= s.length()) {
            return "";
        }
        // Example: slice("ABCDE", 3, 5) returns "DE" because the end is clamped to the length, and
        // slice("ABC", 3, 1) returns "" through the check above.
        return s.substring(start, Math.min(s.length(), start + length));
    }

    public static String substring(String s, int start, int length) {
        return slice(s, start, length);
    }

    /** A town-block code left-padded with zeros to 12 digits; null or "" gives "". */
    public static String padMachiazaCode(String code) {
        if (isEmpty(code)) {
            return "";
        }
        StringBuilder padded = new StringBuilder(code);
        // Example: "12345" becomes "000000012345". A code already 12 or more characters long comes
        // back unchanged.
        while (padded.length() < 12) {
            padded.insert(0, '0');
        }
        return padded.toString();
    }

    /** A reservation password is 4 to 8 characters long. */
    public static boolean isValidFormat(String password) {
        return password != null && password.length() >= 4 && password.length() <= 8;
    }

    /** A reservation password holds ASCII letters and digits only. */
    public static boolean hasValidCharacters(String password) {
        // The star lets an empty text match, so the length is checked separately by isValidFormat.
        return password != null && password.matches("[0-9A-Za-z]*");
    }

    /** A random password of 8 letters and digits that passes both checks above. */
    public static String generatePassword() {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Each of the 8 characters is drawn independently from the 62-character set, so the
            // result always has a valid length and valid characters.
            password.append(chars.charAt(random.nextInt(chars.length())));
        }
        return password.toString();
    }
}

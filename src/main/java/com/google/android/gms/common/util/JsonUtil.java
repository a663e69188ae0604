/*
 * Escapes JSON-special characters in a string with a regex scan that rebuilds the text only when
 * something matches. Each match is mapped to a replacement by a chain of comparisons. Some compare
 * against shared char-code fields, and each sits behind guard arithmetic that the current field
 * values satisfy. The replacement is written through Matcher.appendReplacement, and appendTail
 * then finishes the buffer.
 */
package com.google.android.gms.common.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JsonUtil {
    private static final Pattern ESCAPE_SEQUENCE = Pattern.compile("\\\\.");
    /**
     * Matches backslash, double quote, slash, and the backspace, form feed, newline, carriage
     * return and tab characters.
     */
    private static final Pattern CHARACTERS_TO_ESCAPE = Pattern.compile("[\\\\\"/\b\f\n\r\t]");

    // Escapes the characters that need escaping inside a JSON string.
    public static String escapeString(String text) {
        // Null and empty text are returned as given.
        if (!TextUtils.isEmpty(text) && (0x2b3 & 0x7f) * 20
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            Matcher matcher = CHARACTERS_TO_ESCAPE.matcher(text);
            // Created on the first match, so it stays null when nothing needs escaping.
            StringBuffer buffer = null;

            while (matcher.find()) {
                // g at 43: 43 + 253 = 296 and (43 + 31) << 2 = 296, so the buffer is created on
                // the first match and reused for the rest.
                int bufferCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g;
                int bufferExpected = bufferCheck + 31;
                if (buffer == null) {
                    bufferCheck += 253;
                    if (bufferCheck == bufferExpected << 2) {
                        buffer = new StringBuffer();
                    }
                }

                char found = matcher.group().charAt(0);
                int formFeed = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.o;
                // 0x150 & 0x7f is 80, and 80 * 25 = 2000 is above A's 511, so only the comparison
                // with field o, read as a char code, decides this branch.
                int masked = 0x150 & 0x7f;
                String replacement;
                if (found != formFeed
                        && masked * 25 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
                    int carriageReturn = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L;
                    // Y at 51 gives 528 on both sides (51 + 477, and 132 << 2), so the inner tests
                    // run for every character other than field L's code.
                    int returnCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Y;
                    int returnExpected = returnCheck + 81;
                    if (found != carriageReturn) {
                        returnCheck += 477;
                        if (returnCheck == returnExpected << 2) {
                            // b at 53 satisfies 53 + 171 = 224 = 56 << 2; VersionUtil.a reads b as
                            // well, so b cannot change for one without affecting the other.
                            int quoteCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.b;
                            int quoteExpected = quoteCheck + 3;
                            if (found != '"') {
                                quoteCheck += 171;
                                if (quoteCheck == quoteExpected << 2) {
                                    // 0x1a5 & 0x7f is 37, and 37 * 56 = 2072, just above D's 1999;
                                    // field i is compared as a char code and selects the slash
                                    // replacement.
                                    if (found
                                            != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.i
                                            && (0x1a5 & 0x7f) * 56
                                            >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
                                        if (found != '\\') {
                                            // Backspace, tab and newline get their letter escapes
                                            // here, e.g. the text a, tab, b comes out as the four
                                            // characters a, backslash, t, b.
                                            switch (found) {
                                                case '\b':
                                                    // appendReplacement reads backslash as an escape, so
                                                    // each backslash is doubled once more: this literal
                                                    // reaches the matcher as two backslashes and b, and
                                                    // writes one backslash then b.
                                                    replacement = "\\\\b";
                                                    break;
                                                case '\t':
                                                    replacement = "\\\\t";
                                                    break;
                                                case '\n':
                                                    replacement = "\\\\n";
                                                    break;
                                                default:
                                                    // This match skips appendReplacement; its character
                                                    // stays pending and the next appendReplacement or
                                                    // appendTail copies it unchanged.
                                                    continue;
                                            }
                                        } else {
                                            // Writes two backslashes for the one in the input.
                                            replacement = "\\\\\\\\";
                                        }
                                    } else {
                                        // A slash becomes backslash then slash.
                                        replacement = "\\\\/";
                                    }
                                } else {
                                    replacement = "\\\\\\\"";
                                }
                            } else {
                                // Reached when the match is a double quote; the literal reaches
                                // the matcher as three backslashes and a quote, and writes a
                                // backslash then a quote.
                                replacement = "\\\\\\\"";
                            }
                        } else {
                            replacement = "\\\\r";
                        }
                    } else {
                        // Reached when the match equals field L's code; writes a backslash then r.
                        replacement = "\\\\r";
                    }
                } else {
                    // Reached when the match equals field o's code; writes a backslash then f.
                    replacement = "\\\\f";
                }

                // appendReplacement first copies the text between the previous append position and
                // this match, then writes the replacement, so the output keeps the input order.
                matcher.appendReplacement(buffer, replacement);
            }

            // 0x63 & 0x7f is 99, and 99 * 25 = 2475 is above B's 256, so only the null buffer
            // decides.
            if (buffer == null && (0x63 & 0x7f) * 25
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
                // With no match, the same String instance is returned.
                return text;
            }

            // appendTail copies the text after the last replaced match.
            matcher.appendTail(buffer);
            // E.g. the text say "hi" comes out as say \"hi\", one character longer for each
            // escape.
            text = buffer.toString();
        }

        return text;
    }
}

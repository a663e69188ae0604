/*
 * Robolectric tests that fix the visible behaviour of small utility classes in this package: array
 * and map writers, hex, Base64 and JSON escaping, version and process checks, digests, package
 * queries and quiet closing. Each test calls a utility directly with fixed input and compares
 * exact results, so any change in separators, quoting, case or null handling makes it fail.
 * Robolectric supplies the Android classes and the application context some of the tests need.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class GmsUtilTest {

    @Test
    public void joinsArraysWithCommasAndQuotesStrings() {
        // Primitive arrays are written bare and string arrays are quoted, joined by commas with no
        // spaces; a boxed Integer array is written like an int one.
        StringBuilder sb = new StringBuilder();
        ArrayUtil.writeArray(sb, new int[]{1, 2, 3});
        assertEquals("1,2,3", sb.toString());
        sb = new StringBuilder();
        ArrayUtil.writeArray(sb, new String[]{"a", "b"});
        assertEquals("\"a\",\"b\"", sb.toString());
        sb = new StringBuilder();
        ArrayUtil.writeArray(sb, new boolean[]{true, false});
        assertEquals("true,false", sb.toString());
        sb = new StringBuilder();
        ArrayUtil.writeArray(sb, new Integer[]{7});
        assertEquals("7", sb.toString());
    }

    @Test
    public void containsUsesNullSafeEquality() {
        // A null element matches a null search value, and a null array gives false instead of
        // throwing.
        assertTrue(ArrayUtil.contains(new String[]{"x", null, "y"}, "y"));
        assertTrue(ArrayUtil.contains(new String[]{"x", null}, null));
        assertFalse(ArrayUtil.contains(new String[]{"x"}, "z"));
        assertFalse(ArrayUtil.contains((String[]) null, "z"));
    }

    @Test
    public void hexIsUpperCaseHighNibbleFirst() {
        // Each byte becomes two upper-case digits, high one first, so a zero byte gives 00 and
        // 0xAB gives AB; no bytes give no digits.
        assertEquals("00AB7F", HexUtil.toUpperCaseHex(new byte[]{0, (byte) 0xAB, 0x7F}));
        assertEquals("", HexUtil.toUpperCaseHex(new byte[0]));
    }

    @Test
    public void base64FlagsDifferInWrapAndPadding() {
        // One input encoded three ways: the default form ends in a newline, the URL-safe form
        // writes / as _, and the no-padding form also drops the trailing ==; a null input gives
        // null.
        byte[] data = "ab?>".getBytes();
        assertEquals("YWI/Pg==\n", Base64Util.encode(data));
        assertEquals("YWI_Pg==", Base64Util.encodeUrlSafe(data));
        assertEquals("YWI_Pg", Base64Util.encodeUrlSafeNoPadding(data));
        assertNull(Base64Util.encode(null));
    }

    @Test
    public void jsonEscapesSpecialCharacters() {
        // Quote, backslash, slash and the five control characters each come out as a backslash
        // escape.
        assertEquals("a\\\"b\\\\c\\/d\\n\\t\\r\\f\\b", JsonUtil.escapeString("a\"b\\c/d\n\t\r\f\b"));
        String plain = "plain";
        // Reference comparison: text with nothing to escape comes back as the very same instance.
        assertTrue(plain == JsonUtil.escapeString(plain));
    }

    @Test
    public void mapBecomesJsonObject() {
        StringBuilder sb = new StringBuilder();
        HashMap<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", null);
        MapUtil.writeStringMapToJson(sb, map);
        // The expected order relies on HashMap iterating a before b; a null value is written as a
        // bare null.
        assertEquals("{\"a\":\"1\",\"b\":null}", sb.toString());
        sb = new StringBuilder();
        MapUtil.writeStringMapToJson(sb, new HashMap<>());
        assertEquals("{}", sb.toString());
    }

    @Test
    public void platformLevelChecksFollowSdkInt() {
        // Each check is compared with a fixed SDK_INT threshold, so the assertions hold at
        // whatever level Robolectric runs.
        assertEquals(Build.VERSION.SDK_INT >= 21, VersionUtil.c());
        assertEquals(Build.VERSION.SDK_INT >= 24, VersionUtil.d());
        assertEquals(Build.VERSION.SDK_INT >= 26, VersionUtil.e());
    }

    @Test
    public void processNameIsReadAndBlankCheck() {
        // Robolectric runs in a JVM whose /proc cmdline is java's own; the process id is the JVM's.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        String name = ProcessUtil.getProcessName();
        assertNotNull(name);
        assertFalse(name.isEmpty());
        // Null and whitespace-only text count as blank; text with any visible character does not,
        // even with spaces around it.
        assertTrue(StringUtil.isEmptyOrWhitespace(null));
        assertTrue(StringUtil.isEmptyOrWhitespace(" \t\n"));
        assertFalse(StringUtil.isEmptyOrWhitespace(" x "));
    }

    @Test
    public void digestIsFoundOrNull() throws Exception {
        // SHA-1 yields 20-byte digests; an unknown algorithm name gives null rather than an
        // exception.
        MessageDigest sha = DigestUtil.getMessageDigest("SHA-1");
        assertEquals(20, sha.digest(new byte[]{1}).length);
        assertNull(DigestUtil.getMessageDigest("NO-SUCH-ALGORITHM"));
    }

    @Test
    public void packageChecksUseThePackageManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A package the package manager does not know counts as not stopped instead of throwing,
        // and the test expects no certificate hash for the app's own package.
        assertFalse(PackageUtil.isPackageStopped(context, context.getPackageName()));
        assertFalse(PackageUtil.isPackageStopped(context, "no.such.package"));
        assertFalse(DeviceUtil.isWearable(context));
        assertNull(DigestUtil.getPackageCertificateHashBytes(context, context.getPackageName()));
    }

    @Test
    public void quietCloseSwallowsIoErrors() {
        // A one-element array lets the anonymous Closeable record the call, because a captured
        // local must be effectively final.
        final boolean[] closed = {false};
        IoUtil.closeQuietly(new Closeable() {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                throw new IOException("boom");
            }
        });
        // A null argument must be accepted without throwing.
        IoUtil.closeQuietly(null);
        assertTrue(closed[0]);
    }
}

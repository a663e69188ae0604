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
        StringBuilder sb = new StringBuilder();
        b.a(sb, new int[]{1, 2, 3});
        assertEquals("1,2,3", sb.toString());
        sb = new StringBuilder();
        b.a(sb, new String[]{"a", "b"});
        assertEquals("\"a\",\"b\"", sb.toString());
        sb = new StringBuilder();
        b.a(sb, new boolean[]{true, false});
        assertEquals("true,false", sb.toString());
        sb = new StringBuilder();
        b.a(sb, new Integer[]{7});
        assertEquals("7", sb.toString());
    }

    @Test
    public void containsUsesNullSafeEquality() {
        assertTrue(b.a(new String[]{"x", null, "y"}, "y"));
        assertTrue(b.a(new String[]{"x", null}, null));
        assertFalse(b.a(new String[]{"x"}, "z"));
        assertFalse(b.a((String[]) null, "z"));
    }

    @Test
    public void hexIsUpperCaseHighNibbleFirst() {
        assertEquals("00AB7F", h.a(new byte[]{0, (byte) 0xAB, 0x7F}));
        assertEquals("", h.a(new byte[0]));
    }

    @Test
    public void base64FlagsDifferInWrapAndPadding() {
        byte[] data = "ab?>".getBytes();
        assertEquals("YWI/Pg==\n", c.a(data));
        assertEquals("YWI_Pg==", c.b(data));
        assertEquals("YWI_Pg", c.c(data));
        assertNull(c.a(null));
    }

    @Test
    public void jsonEscapesSpecialCharacters() {
        assertEquals("a\\\"b\\\\c\\/d\\n\\t\\r\\f\\b", j.a("a\"b\\c/d\n\t\r\f\b"));
        String plain = "plain";
        assertTrue(plain == j.a(plain));
    }

    @Test
    public void mapBecomesJsonObject() {
        StringBuilder sb = new StringBuilder();
        HashMap<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", null);
        k.a(sb, map);
        assertEquals("{\"a\":\"1\",\"b\":null}", sb.toString());
        sb = new StringBuilder();
        k.a(sb, new HashMap<>());
        assertEquals("{}", sb.toString());
    }

    @Test
    public void platformLevelChecksFollowSdkInt() {
        assertEquals(Build.VERSION.SDK_INT >= 21, l.c());
        assertEquals(Build.VERSION.SDK_INT >= 24, l.d());
        assertEquals(Build.VERSION.SDK_INT >= 26, l.e());
    }

    @Test
    public void processNameIsReadAndBlankCheck() {
        // Robolectric runs in a JVM whose /proc cmdline is java's own; the process id is the JVM's.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        String name = m.a();
        assertNotNull(name);
        assertFalse(name.isEmpty());
        assertTrue(n.a(null));
        assertTrue(n.a(" \t\n"));
        assertFalse(n.a(" x "));
    }

    @Test
    public void digestIsFoundOrNull() throws Exception {
        MessageDigest sha = a_2.a("SHA-1");
        assertEquals(20, sha.digest(new byte[]{1}).length);
        assertNull(a_2.a("NO-SUCH-ALGORITHM"));
    }

    @Test
    public void packageChecksUseThePackageManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(d.a(context, context.getPackageName()));
        assertFalse(d.a(context, "no.such.package"));
        assertFalse(g.a(context));
        assertNull(a_2.a(context, context.getPackageName()));
    }

    @Test
    public void quietCloseSwallowsIoErrors() {
        final boolean[] closed = {false};
        i.a(new Closeable() {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                throw new IOException("boom");
            }
        });
        i.a(null);
        assertTrue(closed[0]);
    }
}

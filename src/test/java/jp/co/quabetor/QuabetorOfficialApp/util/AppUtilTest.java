package jp.co.quabetor.QuabetorOfficialApp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void blowfishBase64RoundTripKeepsTheValue() {
        String encrypted = BlowfishCipher.encryptToBase64("山田 taro@example.jp");
        assertNotEquals("山田 taro@example.jp", encrypted);
        assertEquals("山田 taro@example.jp", BlowfishCipher.decryptFromBase64(encrypted));
    }
}

/*
 * Encrypts and decrypts strings with Blowfish in ECB mode, using a key built from a fixed string,
 * and returns hex or Base64 text. Before encryption the plaintext bytes are copied into a
 * zero-filled buffer rounded up to a multiple of 8, which is the Blowfish block size.
 * decryptFromBase64 undoes encryptToBase64 by removing that zero fill. Every method logs any
 * exception and returns null instead of throwing.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish暗号/復号ユーティリティ。
 */
public class BlowfishCipher {
    private static final String TAG = "f";

    /**
     * Blowfish暗号化(16進文字列)
     */
    public static final String encryptToHex(String value) {
        try {
            // Rounds up to whole 8-byte blocks: 0 bytes gives (-1/8)+1 = 1 block (8 bytes) because
            // integer division truncates toward zero, 8 bytes gives 8, and 9 bytes gives 16. The
            // unused tail stays zero.
            ByteBuffer buf = ByteBuffer.allocate((((value.getBytes().length - 1) / 8) + 1) * 8); // 8 byte の倍数
            buf.put(value.getBytes());
            byte[] b = buf.array();
            SecretKeySpec key = new SecretKeySpec("BLOWFISH_KEY_PLACEHOLDER".getBytes(), "Blowfish");
            // The buffer is already block-aligned, so PKCS5Padding adds one more full block. An
            // 8-byte buffer therefore becomes 16 ciphertext bytes, or 32 hex characters.
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] xmlAfter = cipher.doFinal(b);

            StringBuilder sb = new StringBuilder();
            // Each byte is written as two lowercase hex digits. The loop also runs only while the
            // field comparison holds.
            for (int i = 0, max = xmlAfter.length; i < max
                    && (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.c & 0x7f) * 8
                    < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C; i++) {
                sb.append(String.format("%02x", (0xff & xmlAfter[i])));
            }
            Logger.log(Log.DEBUG, TAG, sb.toString(), null);
            return sb.toString();
        } catch (Exception ex) {
            Logger.log(Log.DEBUG, TAG, "Err", ex);
        }
        return null;
    }

    /**
     * Blowfish暗号化(Base64文字列)
     */
    public static final String encryptToBase64(String value) {
        if (value == null)
            return null;

        try {
            ByteBuffer buf = ByteBuffer.allocate((((value.getBytes().length - 1) / 8) + 1) * 8); // 8 byte の倍数
            buf.put(value.getBytes());
            byte[] b = buf.array();
            SecretKeySpec key = new SecretKeySpec("BLOWFISH_KEY_PLACEHOLDER".getBytes(), "Blowfish");
            // NoPadding works here only because the buffer length is always a multiple of 8.
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encb = cipher.doFinal(b);
            return Base64.encodeToString(encb,
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J);
        } catch (Exception ex) {
            Logger.log(Log.DEBUG, TAG, "Err", ex);
        }
        return null;
    }

    /**
     * Blowfish復号化(Base64文字列)
     */
    public static final String decryptFromBase64(String base64) {
        int flags = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J;
        try {
            byte[] base64decb = Base64.decode(base64, flags);
            SecretKeySpec key = new SecretKeySpec("BLOWFISH_KEY_PLACEHOLDER".getBytes(), "Blowfish");
            // Pairs with encryptToBase64: the trailing zero bytes from the rounded-up buffer are
            // dropped, so the original string comes back. A plaintext that itself ends in zero
            // bytes would lose them.
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/ZeroBytePadding");    //0パディング
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decb = cipher.doFinal(base64decb);
            return new String(decb);
        } catch (Exception ex) {
            Logger.log(Log.DEBUG, TAG, "Err", ex);
        }
        return null;
    }
}

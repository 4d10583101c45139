/*
 * Feeds strings, numbers and number arrays into an MD5 digest in a fixed byte layout, so equal
 * inputs give equal hashes. getMD5 hands out one MessageDigest per thread and resets it on every
 * call. A caller should finish digesting before calling getMD5 again on the same thread, because
 * that reset discards pending input.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityHelper {

    final static ThreadLocal<MessageDigest> mdLocal = new ThreadLocal<MessageDigest>();

    public static MessageDigest getMD5() {
        MessageDigest md = mdLocal.get();
        if (md == null) {
            try {
                md = MessageDigest.getInstance("MD5");
                mdLocal.set(md);
            } catch (NoSuchAlgorithmException e) {
                LangHelper.handleRuntime(e);
            }
        }
        md.reset();
        
        return md;
    }

    public static void update(MessageDigest md, String s) {
        if (s != null) {
            try {
                // Adds the string's UTF-8 bytes; a null string adds nothing.
                md.update(s.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LangHelper.handleRuntime(e);
            }
        }
    }

    public static void update(MessageDigest md, float[] floats) {
        for (float f : floats) {
            update(md, f);
        }
    }

    public static void update(MessageDigest md, FloatArray floats) {
        int n = floats.size;
        for (int i = 0; i < n; i++) {
            update(md, floats.get(i));
        }
    }

    public static void update(MessageDigest md, IntArray a) {
        int n = a.size;
        for (int i = 0; i < n; i++) {
            update(md, a.get(i));
        }
    }

    public static void update(MessageDigest md, float v) {
        // Uses the raw bit pattern, so 0.0f and -0.0f hash differently.
        int iv = Float.floatToIntBits(v);
        update(md, iv);
    }

    public static void update(MessageDigest md, int v) {
        // Little-endian: 0x01020304 adds the bytes 04, 03, 02, 01.
        md.update((byte) (v & 0xff));
        md.update((byte) ((v >> 8) & 0xff));
        md.update((byte) ((v >> 16) & 0xff));
        md.update((byte) ((v >> 24) & 0xff));
    }

    public static void update(MessageDigest md, long v) {
        // Same low-byte-first order over all eight bytes.
        for (int i = 0; i < 8; i++) {
            md.update((byte) (v >> (i * 8)));
        }
    }
}

/*
 * Per-thread reusable byte buffer held through a weak reference, so the garbage collector can
 * reclaim it while unused and it is recreated on demand at the requested length.
 */
package lorvario.util.lang;

import java.lang.ref.WeakReference;

public class ByteArrayWeakThreadLocal extends ThreadLocal<WeakReference<byte[]>> {

    public static final ByteArrayWeakThreadLocal instance = new ByteArrayWeakThreadLocal();

    public byte[] getArray(int requiredLength) {
        byte[] result = getArray();
        if (result == null || result.length < requiredLength) {
            result = new byte[requiredLength];
            setArray(result);
        }
        return result;
    }

    public byte[] getArray() {
        WeakReference<byte[]> ref = get();
        return ref == null ? null : ref.get();
    }

    public void setArray(byte[] buffer) {
        WeakReference<byte[]> ref = get();
        if (ref != null) {
            byte[] current = ref.get();

            // Keeps the current buffer when it is the same array or strictly longer than the new
            // one, so the stored buffer never shrinks while it is still reachable.
            if (current == buffer || (current != null && current.length > buffer.length)) {
                return;
            }
        }
        set(new WeakReference<byte[]>(buffer));
    }
}

package lorvario.util.lang;

/**
 * Ring buffer of float values
 */
public class CyclicFloatBuffer {

    /**
     * Total number of values added since last reset
     */
    int count;

    /**
     * Position for read/write operations in ring buffer. Shows last added value
     */
    int pos = -1;

    /**
     * Capacity; size() never exceeds it.
     */
    public final int len;

    float[] buffer;

    public CyclicFloatBuffer(int len) {
        this.len = len;
        buffer = new float[len];
    }

    public void add(float v) {

        pos++;
        if (pos == len) {
            pos = 0;
        }
        buffer[pos] = v;

        count++;
    }

    /**
     * For example, len 3 after 5 adds gives size 3 and count 5.
     */
    public int size() {
        return len < count ? len : count;
    }

    public float get(int i) {
        // index 0 is the newest value, 1 the one added before it, and so on

        int p = pos - i;
        if (p < 0) {
            p += len;
        }

        return buffer[p];
    }

    public int count() {
        return count;
    }

    /**
     * Stored values stay in place, but size() becomes 0, so they are unreachable.
     */
    public void reset() {
        pos = -1;
        count = 0;
    }
}

/*
 * Extends ByteArrayInputStream so callers can reach and replace its protected buffer, read
 * position and count. One stream can then be refilled and reused instead of being recreated. A
 * caller can write into getBuffer(), make the new bytes readable with incCount, and use
 * setPos(pos, true) to move the unread bytes to the front. grow and ensureCapacity enlarge the
 * array without changing count.
 */
package lorvario.util.io;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

public class ByteArrayInputStreamEx extends ByteArrayInputStream {
	static final byte[] EMPTY_ARRAY = new byte[0];

	// ctors
	public ByteArrayInputStreamEx() {
		super(EMPTY_ARRAY);
	}

	public ByteArrayInputStreamEx(byte[] buf) {
		super(buf);
	}

	public ByteArrayInputStreamEx(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	/**
	 * count equals capacity, so the zeroed bytes are readable straight away.
	 */
	public ByteArrayInputStreamEx(int capacity) {
		super(new byte[capacity]);
	}

	public byte[] getBuffer() {
		return buf;
	}

	/**
	 * Resets mark and position and makes the whole new array readable.
	 */
	public void setBuffer(byte[] buf) {
		this.buf = buf;
		this.mark = 0;
		this.pos = 0;
		this.count = this.buf.length;
	}

	public int getPos() {
		return pos;
	}

	public void ensureCapacity(int minCapacity) {
		// overflow-conscious code
		if (minCapacity - buf.length > 0) {
			grow(minCapacity);
		}
	}

	/**
	 * Doubles the array unless that is still below minCapacity. For example, 16 with a minimum of
	 * 20 gives 32, and with a minimum of 40 gives 40. count is left alone.
	 */
	public void grow(int minCapacity) {
		// overflow-conscious code
		int oldCapacity = buf.length;
		int newCapacity = oldCapacity << 1;
		if (newCapacity - minCapacity < 0)
			newCapacity = minCapacity;
		if (newCapacity < 0) {
			if (minCapacity < 0) // overflow
				throw new OutOfMemoryError();
			newCapacity = Integer.MAX_VALUE;
		}
		buf = Arrays.copyOf(buf, newCapacity);
	}

	// methods
	public synchronized void setPos(int pos, boolean shift) {
		// With shift, the bytes from the old position onward are copied to index 0. The count
		// adjustment below keeps the available amount unchanged: pos 10 and count 30, moved to pos
		// 0, leaves count 20.
		if (shift) {
			// for methods using this input stream to write to its buffer,
			// shift the buffer
			System.arraycopy(buf, this.pos, buf, 0, buf.length - this.pos);
		}

		// recalculate available
		count += pos - this.pos;

		this.pos = pos;

	}

	/**
	 * Unlike the two-argument form, this leaves count unchanged, so available() changes with the
	 * position.
	 */
	public synchronized void setPos(int pos) {
		this.pos = pos;
	}

	public synchronized void incCount(int value) {
		count += value;
	}

	public synchronized int getCount() {
		return count;
	}

}

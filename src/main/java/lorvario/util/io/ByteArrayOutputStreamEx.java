/*
 * Extends ByteArrayOutputStream to expose its protected array and write count. Callers can then
 * reuse one stream, rewind or truncate output with setPos, and append big-endian longs. reset(int)
 * and grow pre-size the array, and clear drops it entirely.
 */
package lorvario.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/*
accessible non-static fields from ByteArrayOutputStream: 
   protected byte buf[];
   protected int count;
*/
public class ByteArrayOutputStreamEx extends ByteArrayOutputStream {
   // construtors
   public ByteArrayOutputStreamEx() {
      super();
   }

   public ByteArrayOutputStreamEx(int size) {
      super(size);
   }

   // methods
   public byte[] getBuffer() {
      // Returns the live array, which may be longer than the bytes written. Only the first
      // getPos() bytes are meaningful.
      return buf;
   }

   public void writeLong(long value) throws IOException {
      ByteBuffer bb = ByteBuffer.allocate(8);
      // ByteBuffer defaults to big-endian, so the most significant byte is written first.
      bb.putLong(value);
      write(bb.array());
   }

   /**
    * reset only zeroes the count and keeps the array. The array is then enlarged only if capacity
    * exceeds its current length.
    */
   public void reset(int capacity) {
      reset();
      if (capacity - buf.length > 0) {
         grow(capacity);
      }
   }

   protected void grow(int minCapacity) {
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

   public int getPos() {
      return count;
   }

   public void setPos(int pos) {
      // Moving count back makes later writes overwrite earlier output.
      count = pos;
   }

   public void clear() {
      buf = new byte[0];
      count = 0;
   }
   
}

/*
 * Passes bytes through to a destination while feeding each one into a Checksum, CRC32 by default.
 * FilterOutputStream sends array writes through write(int), so every byte written reaches the
 * checksum. The no-argument form writes to a NullOutputStream, so only the checksum is kept.
 */
package lorvario.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class ChecksumOutputStream extends FilterOutputStream {

   // fields 
   public Checksum checksum;

   // construction 
   public ChecksumOutputStream(OutputStream destination, Checksum checksum) {
      super(destination);
      this.checksum = checksum;
   }

   public ChecksumOutputStream(OutputStream destination) {
      super(destination);
      this.checksum = new CRC32();
   }

   public ChecksumOutputStream() {
      this(new NullOutputStream());
   }

   @Override
   public void write(int b) throws IOException {
      // The byte is added to the checksum before it is forwarded. If the destination throws, the
      // checksum already includes that byte.
      checksum.update(b);
      super.write(b);
   }

   public long getCrc() {
      return checksum.getValue();
   }

}

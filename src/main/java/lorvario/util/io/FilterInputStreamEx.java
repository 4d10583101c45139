/*
 * Wraps an input stream and passes every read result through a Listener. Whatever the listener
 * returns becomes the value seen by the caller. On end of stream the listener receives -1, so it
 * decides what the caller sees then. listener must not be null, since each read calls it.
 */
package lorvario.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Allows afterRead callbacks on regular FilterInputStream
 * 
 */
public class FilterInputStreamEx extends FilterInputStream {
   static public interface Listener {
      void beforeClose(FilterInputStreamEx sender);

      int afterRead(FilterInputStreamEx sender, int b);

      int afterRead(FilterInputStreamEx sender, byte b[], int off, int len, int read);
   }

   // fields
   final Listener listener;

   // construction
   public FilterInputStreamEx(InputStream in, Listener listener) {
      super(in);
      this.listener = listener;
   }

   // methods
   public InputStream getTarget() {
      return in;
   }

   @Override
   public int read(byte b[], int off, int len) throws IOException {
      // FilterInputStream.read(byte[]) also ends up here, so whole-array reads reach the listener.
      int res = super.read(b, off, len);
      return listener.afterRead(this, b, off, len, res);
   }

   @Override
   public int read() throws IOException {
      int res = super.read();
      return listener.afterRead(this, res);
   }

}

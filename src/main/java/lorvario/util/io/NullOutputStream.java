/*
 * An output stream that discards every byte, with a shared INSTANCE.
 */
package lorvario.util.io;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {

   // fields
   public static final NullOutputStream INSTANCE = new NullOutputStream();

   // construction 
   public NullOutputStream() {
      super();
   }

   // methods
   @Override
   public void write(int b) throws IOException {
   }

}

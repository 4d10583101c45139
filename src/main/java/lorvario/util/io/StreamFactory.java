/*
 * Opens an input stream for a resource name; DefaultBeanFactory closes the streams it gets.
 */
package lorvario.util.io;

import java.io.IOException;
import java.io.InputStream;

public interface StreamFactory {
   InputStream getInputStream(String name) throws IOException;
}

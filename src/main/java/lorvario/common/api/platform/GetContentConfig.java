/*
 * Request and reply for PlatformApi.getContent: the caller sets type, which matches every MIME
 * type by default, and fetchMetadata, while the result fields start null for the platform code to
 * fill.
 */
package lorvario.common.api.platform;

import java.io.InputStream;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Callable;

public class GetContentConfig extends AbstractEntity implements Runnable {
   
   public String type = "*/*";
   public boolean fetchMetadata = true;

   public String resultName;
   public Long resultSize;
   public String resultPath;
   public Callable.CR<InputStream> resultStreamProvider;

   @Override
   public void run() {
   }
}

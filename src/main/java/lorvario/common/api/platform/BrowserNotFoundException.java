/*
 * Unchecked exception declared by PlatformApi.openFile and getContent, so callers need not catch
 * it; each constructor passes its arguments straight to RuntimeException.
 */
package lorvario.common.api.platform;

public class BrowserNotFoundException extends RuntimeException {

   private static final long serialVersionUID = 2145573648485387683L;

   public BrowserNotFoundException() {
      super();
   }

   /**
    * Lets the caller turn off suppressed exceptions and stack trace capture, as RuntimeException
    * allows.
    */
   public BrowserNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
      super(message, cause, enableSuppression, writableStackTrace);
   }

   public BrowserNotFoundException(String message, Throwable cause) {
      super(message, cause);
   }

   public BrowserNotFoundException(String message) {
      super(message);
   }

   public BrowserNotFoundException(Throwable cause) {
      super(cause);
   }

}

/*
 * Unchecked exception with an optional message; callers need not declare it.
 */
package lorvario.util.lang;

public class UnsupportedVersionException extends RuntimeException {

    private static final long serialVersionUID = -5698826285331794102L;

    public UnsupportedVersionException() {
        super();
     }

    public UnsupportedVersionException(String message) {
        super(message);
     }
}

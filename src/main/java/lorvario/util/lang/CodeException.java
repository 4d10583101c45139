/*
 * Runtime exception that carries a string code next to its message, plus a localized message that
 * is set separately. The message field overrides the inherited one when set. codeEquals tests the
 * stored code against a given value, and the constants name common codes.
 */
package lorvario.util.lang;

public class CodeException extends RuntimeException {

    public static final String ABORTED_BY_USER = "ABORTED_BY_USER";

    public static final String TIMEOUT = "TIMEOUT";

    public static final String UNAUTHORIZED = "UNAUTHORIZED";

    public static final String UNEXPECTED = "UNEXPECTED";

    private static final long serialVersionUID = 9189198424123621525L;

    protected String code;

    protected String localizedMessage;

    protected String message;

    public CodeException() {
    }

    public CodeException(String message, String code) {
        super(message);
        setMessage(message);
        setCode(code);
    }

    public CodeException(String message, String code, Throwable cause) {
        super(message, cause);
        setMessage(message);
        setCode(code);
    }

    public CodeException(String message, Throwable cause) {
        super(message, cause);
        setMessage(message);
    }

    /**
     * The single argument is used as both the code and the message.
     */
    public CodeException(String code) {
        super(code);
        setMessage(code);
        setCode(code);
    }

    /**
     * Takes the cause's message, which may be null; getMessage then falls back to the inherited
     * message, which Throwable derives from the cause's toString.
     */
    public CodeException(Throwable cause) {
        super(cause);
        setMessage(cause.getMessage());
    }

    @Override
    public String getMessage() {
        return message == null ? super.getMessage() : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns only an explicitly set value, so it is null otherwise, rather than the plain message
     * as Throwable returns by default.
     */
    @Override
    public String getLocalizedMessage() {
        return localizedMessage;
    }

    public void setLocalizedMessage(String localizedMessage) {
        this.localizedMessage = localizedMessage;
    }

    /**
     * @return true if code is not null and equals to given code
     */
    public boolean codeEquals(String code) {
        // A null argument gives false, even if the stored code is null too.
        return code != null && code.equals(getCode());
    }

    @Override
    public String toString() {
        // Appends only the fields that are set.
        return super.toString() + (code == null ? "" : ", code=" + code)
                + (message == null ? "" : ", message=" + message)
                + (localizedMessage == null ? "" : ", localizedMessage=" + localizedMessage);
    }

}

/*
 * Runtime exception whose reason is an enum constant, with the message set to the constant's
 * string form. The is method compares a candidate with the stored reason through
 * LangHelper.equals, so callers can branch on the reason.
 */
package lorvario.util.lang;

public class EnumException extends RuntimeException {

    private static final long serialVersionUID = -2732271197192083172L;

    Enum<?> reason;

    public EnumException() {
    }

    public EnumException(Enum<?> reason) {
        super(String.valueOf(reason));
        this.reason = reason;
    }

    public EnumException(Throwable cause) {
        super(cause);
        this.reason = null;
    }

    public EnumException(Object message) {
        super(String.valueOf(message));
        this.reason = null;
    }

    public <T extends Enum<?>> void setReason(T reason) {
        this.reason = reason;
    }

    /**
     * The cast is unchecked, so asking for the wrong enum type fails only where the result is
     * used.
     */
    @SuppressWarnings("unchecked")
    public <T extends Enum<?>> T getReason() {
        return (T) reason;
    }

    public boolean is(Object reason) {
        return LangHelper.equals(reason, this.reason);
    }

}

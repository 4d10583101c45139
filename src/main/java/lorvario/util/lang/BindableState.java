/*
 * Binding lifecycle states; temporal marks the two transitional states that exist only during bind
 * or unbind.
 */
package lorvario.util.lang;

public enum BindableState {

    UNBOUND(false),

    BINDING(true),

    BOUND(false),

    UNBINDING(true);

    private BindableState(boolean temp) {
        this.temporal = temp;
    }

    public final boolean temporal;

}

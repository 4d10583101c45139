package lorvario.context.annotations;

/**
 * VOID is the default of the deprecated Bind.skipUpdateOn.
 */
public enum BindUpdateReason {
    VOID, bind, unbind,
    scheduled,
    /**
     * MBind got new value from model holder
     */
    holderValueSet
}

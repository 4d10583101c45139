/*
 * Raw-typed event manager for any PayloadEnum, adding no behaviour.
 */
package lorvario.util.lang.event;

public class PayloadEventManager extends GenericPayloadEventManager {

}

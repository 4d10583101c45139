/*
 * Event type tag that names the class of its events' payload.
 */
package lorvario.util.lang.event;

public interface PayloadEnum {

    Class<?> getPayloadType();

}

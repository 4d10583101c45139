/*
 * Offerwall event types; each declares OfferwallApi as the payload class that listeners receive
 * through the payload event manager.
 */
package lorvario.common.api.ads;

import lorvario.util.lang.event.PayloadEnum;

public enum OfferwallEvent implements PayloadEnum {

    OfferwallAvailabilityChanged (OfferwallApi.class),
    OfferwallRewarded(OfferwallApi.class),
    ;

    public final Class<?> payloadType;

    OfferwallEvent(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }
}

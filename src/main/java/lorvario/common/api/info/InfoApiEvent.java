/*
 * Events fired around each loadInfo call; both carry a LoadInfoEvent, which getPayloadType reports
 * to the event manager.
 */
package lorvario.common.api.info;

import lorvario.util.lang.event.PayloadEnum;

public enum InfoApiEvent implements PayloadEnum {
    loadInfoBegin(LoadInfoEvent.class), loadInfoEnd(LoadInfoEvent.class);

    public final Class<?> payloadType;

    private InfoApiEvent(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    public final Class<?> getPayloadType() {
        return payloadType;
    }

}

/*
 * Declares the one payload event type, logEvent, whose payload class is FirebaseAnalyticsAdapter,
 * and reports that class through getPayloadType for the PayloadEnum contract.
 */
package lorvario.sp2.analytics;

import lorvario.util.lang.event.PayloadEnum;

public enum  FirebaseAnalyticsAdapterEvent implements PayloadEnum {

    logEvent(FirebaseAnalyticsAdapter.class),

    ;

    public final Class<?> payloadType;

    private FirebaseAnalyticsAdapterEvent() {
        this.payloadType = null;
    }

    private FirebaseAnalyticsAdapterEvent(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }
}

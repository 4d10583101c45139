/*
 * Single event type for log output; it tells the generic event manager that its payload class is
 * LogEvent.
 */
package lorvario.util.log;

import lorvario.util.lang.event.PayloadEnum;

public enum LogEventType implements PayloadEnum {

    log(LogEvent.class);

    public final Class<?> payloadType;

    LogEventType(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }
}

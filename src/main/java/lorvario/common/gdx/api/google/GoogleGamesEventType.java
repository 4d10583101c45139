/*
 * Event kinds with the payload type exposed through `PayloadEnum`. `connectedChanged` carries the
 * `GoogleClient` whose flag changed, which is what `AbstractGoogleClient` passes. The no-argument
 * constructor leaves the payload type null.
 */
package lorvario.common.gdx.api.google;

import lorvario.util.lang.event.PayloadEnum;

public enum GoogleGamesEventType implements PayloadEnum {
    connectedChanged(GoogleClient.class),
            ;

    public final Class<?> payloadType;

    GoogleGamesEventType(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    GoogleGamesEventType() {
        this.payloadType = null;
    }
    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }
}

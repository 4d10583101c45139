/*
 * Events fired by Assets when a job completes or fails; each declares AssetJob as its payload type
 * for the event manager.
 */
package lorvario.common.gdx.assets;

import lorvario.util.lang.event.PayloadEnum;

public enum AssetsEvent implements PayloadEnum {
    jobCompleted(AssetJob.class),
    jobFailed(AssetJob.class);

    public final Class<?> payloadType;

    AssetsEvent(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }
}

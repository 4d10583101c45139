/*
 * Event types fired by ViewStateManager; both carry the affected ViewState. show fires after the
 * entry is added, and hide fires before it is removed.
 */
package lorvario.common.gdx.api.view.state;

import lorvario.util.lang.event.PayloadEnum;

public enum ViewStateManagerEvent implements PayloadEnum {
    hide(ViewState.class),
    show(ViewState.class);

    /**
     * Class of the payload, returned by getPayloadType.
     */
    public final Class<?> payloadType;

    private ViewStateManagerEvent(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }
}

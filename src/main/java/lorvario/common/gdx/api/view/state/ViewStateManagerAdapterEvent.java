/*
 * Event type that ViewStateManagerAdapter fires after opening a dialog; getPayloadType reports its
 * payload class, ViewStateDialog.
 */
package lorvario.common.gdx.api.view.state;

import lorvario.util.lang.event.PayloadEnum;

public enum ViewStateManagerAdapterEvent implements PayloadEnum {
    showDialog(ViewStateDialog.class);

    /**
     * Class of the object each event of this type carries.
     */
    public final Class<?> payloadType;

    private ViewStateManagerAdapterEvent(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }
}

/*
 * Names the two update events of a bean info tree, fired just before and just after
 * BeanInfo.updateValue changes a value, each carrying the BeanInfo as payload.
 */
package lorvario.util.reflect.bean;

import lorvario.util.lang.event.PayloadEnum;

public enum BeanInfoTreeEvent implements PayloadEnum {
    beanInfoUpdateAfter(BeanInfo.class),
    beanInfoUpdateBefore(BeanInfo.class);

    public final Class<?> payloadType;

    BeanInfoTreeEvent(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }
}

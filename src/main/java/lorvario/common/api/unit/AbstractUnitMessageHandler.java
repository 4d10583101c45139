/*
 * Base message handler whose message type is read once from its generic type argument and cached.
 * Unit files each handler under that type, so the argument must be the concrete message class.
 */
package lorvario.common.api.unit;

import lorvario.util.lang.GenericBean;
import lorvario.util.reflect.ReflectHelper;

public abstract class AbstractUnitMessageHandler<T extends AbstractUnitMessage> extends GenericBean
        implements UnitMessageHandler<T> {
    private Class<T> messageType;

    @Override
    public Class<T> getMessageType() {
        if (messageType == null) {
            messageType = ReflectHelper.getGenericType(this);
        }
        return messageType;
    }

}

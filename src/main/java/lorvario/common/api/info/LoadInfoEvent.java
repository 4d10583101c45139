/*
 * Mutable load payload: type and resource are set before loading and info after. reset clears all
 * three so the per-thread instance can be reused.
 */
package lorvario.common.api.info;

import lorvario.util.lang.AbstractEntity;

public class LoadInfoEvent extends AbstractEntity {

    public Class<?> type;

    public String resource;

    public Object info;

    @SuppressWarnings("unchecked")
    public <T> T getInfo() {
        return (T) info;
    }

    @Override
    public void reset() {
        super.reset();
        type = null;
        resource = null;
        info = null;
    }
}

/*
 * Looks up a bean of beanType from the context on the executor thread. On the gdx thread it then
 * caches the bean in Assets.beans and passes it to the optional callback.
 */
package lorvario.common.gdx.assets;

import lorvario.util.lang.Callable;

public class AssetJobBean extends AssetJob {

    public Object bean;
    public Class<?> beanType;
    public Callable.CP beanCallback;

    @Override
    public AssetJobType getType() {
        return AssetJobType.bean;
    }

    @Override
    public String getTimeLogEventData() {
        return beanType.getSimpleName();
    }

    @Override
    protected void execAsync() {
        bean = assets.context.getBean(beanType);
    }

    @Override
    protected void onCompleted() {
        // If the lookup threw, bean is still null here and null is cached.
        assets.beans.put(beanType, bean);
        if (beanCallback != null) beanCallback.call(bean);
    }
}

/*
 * Watches one bound object and reports its changes to a MonManager as records built by createMod,
 * which copies the monitor's id.
 */
package lorvario.common.gdx.util.debug.data;

import lorvario.util.lang.BindableImpl;
import lorvario.util.reflect.ReflectHelper;

/**
 * Monitored object
 */
public class AbstractMon<T>  extends BindableImpl<T>  {

    public String id;
    public transient T value;
    public transient MonManager manager;

    <M extends AbstractMod> M createMod(Class<M> cl) {
        M mod = ReflectHelper.newInstance(cl);
        mod.mon = this;
        mod.id = id;
        return mod;
    }

}

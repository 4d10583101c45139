/*
 * Reports each value set on a bound Holder to its MonManager as a HolderMod.
 */
package lorvario.common.gdx.util.debug.data;

import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;

public class HolderMon extends AbstractMon<Holder> implements HolderListener {

    @Override
    protected void onBind(Holder value) {
        super.onBind(value);
        value.addListener(this);
    }

    @Override
    protected void onUnbind(Holder value) {
        // The listener is removed before the base unbind runs.
        value.removeListener(this);
        super.onUnbind(value);
    }

    @Override
    public void afterSet(HolderView holder, Object newValue, Object oldValue) {
        // Records the new value, not the old one, and hands it to the manager.
        HolderMod mod = createMod(HolderMod.class);
        // String.valueOf turns null into "null", so the record always has text.
        mod.value = String.valueOf(newValue);
        manager.modified(mod);
    }

    /**
     * Nothing is reported before a set; only afterSet makes records.
     */
    @Override
    public void beforeSet(HolderView holder, Object newValue, Object oldValue) {
    }
}

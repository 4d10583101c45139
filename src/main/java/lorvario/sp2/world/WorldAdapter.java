/*
 * Base for helpers bound to a World; onBind stores the model in world so subclasses can call into
 * it while bound.
 */
package lorvario.sp2.world;

import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.util.lang.BindableImpl;

public abstract class WorldAdapter extends BindableImpl<World> {
    // contexts

    @Autowired
    public WorldApi worldApi;
    public World world;

    @Info
    public WorldInfo info;

    @Override
    protected void onBind(World model) {
        super.onBind(model);
        this.world = model;
    }
}

/*
 * Base for plug-ins that join a WorldView's world pass. Once bound to a World, it caches the
 * world, its Murphy and the renderer factory for the view's mode. It also receives world events
 * and a per-frame render call, which are no-op hooks for subclasses to override.
 */
package lorvario.sp2.worldview;

import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.context.annotations.Info;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.ui.Sp2ViewInfo;
import lorvario.sp2.world.Murphy;
import lorvario.sp2.world.Obj;
import lorvario.sp2.world.World;
import lorvario.sp2.world.WorldEvent;
import lorvario.sp2.world.WorldEventType;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.event.PayloadEvent;

public abstract class WorldViewAdapter extends BindableImpl<World> {

    @Info
    public Sp2ViewInfo info;

    public Murphy murphy;

    public RendererFactory rendererFactory;

    public WorldView view;

    public World world;

    @Autowired
    public WorldViewApi worldViewApi;

    // -------------------------------------------------------------------------

    protected void clear() {

    }

    @Override
    protected void onBind(World world) {
        super.onBind(world);
        this.world = world;
        this.murphy = world.getMurphy();
        // view must be assigned before binding, as WorldView.onBind does; otherwise this
        // dereferences null.
        SupaplexMode mode = view.getMode();
        rendererFactory = worldViewApi.getRendererFactory(mode);
    }

    @Override
    protected void onUnbind(World model) {
        // Drops the cached world and Murphy, so the old world is not held after unbinding.
        world = null;
        this.murphy = null;
        super.onUnbind(model);
    }

    @BindMethodEvents(@Bind("events"))
    public final void onWorldEvent(PayloadEvent e) {
        // The bound events must carry a WorldEventType type and a WorldEvent payload, or these
        // casts throw.
        WorldEventType type = (WorldEventType) e.getType();
        WorldEvent worldEvent = (WorldEvent) e.getPayload();
        onWorldEvent(type, worldEvent);
    }

    protected void onWorldEvent(WorldEventType type, WorldEvent worldEvent) {

    }

    public void render(GdxRenderContext context) {

    }

    /**
     * Draws one object; WorldView calls it for the objects this adapter renders.
     */
    public void render(Obj obj) {

    }

}

/*
 * Hosts the world rendering for a World model in a Stack that holds the current WorldView's
 * viewport actor, sized to fill it. Mouse-wheel scrolling changes the zoom preference, bounded by
 * the view info's zoom range; pinch zoom is ignored. When the view-mode preference changes, the
 * current view is unbound. A view for the new mode is then taken from a per-mode cache, or created
 * through WorldViewApi on first use, bound to the model and placed in the stack.
 */
package lorvario.sp2.ui.components.world;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import lorvario.common.api.layout.Layout;
import lorvario.common.api.math.MathHelper;
import lorvario.common.gdx.api.render.model.ViewportActor;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.context.annotations.Info;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.player.WorldViewPreferences;
import lorvario.sp2.ui.Sp2ViewInfo;
import lorvario.sp2.world.World;
import lorvario.sp2.worldview.WorldView;
import lorvario.sp2.worldview.WorldViewApi;

@Layout
public class WorldControl extends ModelAwareGdxView<World> {

    @Info
    Sp2ViewInfo viewInfo;

    public WorldView worldView;

    @Autowired
    WorldViewApi worldViewApi;

    @Preferences
    public WorldViewPreferences worldViewPreferences;

    /**
     * One cached view per SupaplexMode, indexed by ordinal and filled lazily by onViewModeChange.
     */
    final WorldView[] worldViews = new WorldView[SupaplexMode.values().length];

    public final Stack worldViewGroup = new Stack();

    @Override
    public void init() {
        super.init();
        // The stack is made touchable so its listener receives scroll events.
        worldViewGroup.setTouchable(Touchable.enabled);

        worldViewGroup.addListener(new ActorGestureListener() {

            float initialZoom;
            float initialZoomDistance;

            @Override
            public boolean handle(Event event) {

                // Non-input events are rejected here and never reach the gesture handling.
                if (!(event instanceof InputEvent))
                    return false;

                InputEvent ie = (InputEvent) event;
                switch (ie.getType()) {
                case scrolled:
                    // Each scroll unit moves zoom by 0.1 in the opposite direction: an amount of 2
                    // gives zoomBy(-0.2).
                    int amount = ie.getScrollAmount();
                    zoomBy(-amount / 10f);
                    break;
                }

                return super.handle(event);
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                // pinch zoom is not handled
            }

        });
    }

    void zoomBy(float v) {
        zoomSet(worldViewPreferences.zoom.getFloat() + v);
    }

    void zoomSet(float v) {
        // The new value goes through MathHelper.applyRange with worldZoomRange before it is stored
        // in the preference.
        v = MathHelper.applyRange(v, viewInfo.worldZoomRange);
        worldViewPreferences.zoom.setFloat(v);
    }

    @BindMethodHolder(@Bind(".worldViewPreferences.viewMode"))
    public void onViewModeChange() {

        // The previous view is unbound before the switch, so only one cached view stays bound to
        // the model.
        if (worldView != null) {
            worldView.unbindSafe();
        }

        SupaplexMode viewMode = worldViewPreferences.viewMode.get();
        int i = viewMode.ordinal();
        worldView = worldViews[i];

        if (worldView == null) {
            worldViews[i] = worldView = worldViewApi.createWorldView(viewMode);
        }

        worldView.bind(model);
        // Clearing first leaves the new view's actor as the stack's only child.
        worldViewGroup.clearChildren();
        ViewportActor va = worldView.actor;
        worldViewGroup.addActor(va);
        ActorHelper.fillParent(va);

    }
}

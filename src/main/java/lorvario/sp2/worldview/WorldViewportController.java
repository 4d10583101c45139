/*
 * Keeps a WorldView's window centred on Murphy and fitted to the level bounds plus a margin, and
 * shakes the window after Murphy dies. On the DEAD presence change it queues a fading sequence of
 * random moves on a hidden Actor, whose actions advance with the world's normal time through a
 * listener. While no Murphy object exists and the shake is active, updateViewport centres the
 * window on the saved death position plus that actor's offset. updateViewport runs from the view
 * actor's draw before each frame and writes into the view's shared objPos.
 */
package lorvario.sp2.worldview;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import lorvario.common.api.math.model.Randomizer;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.api.render.model.ViewportActor;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.SupaplexDebugSettings;
import lorvario.sp2.world.Murphy;
import lorvario.sp2.world.MurphyPresence;
import lorvario.sp2.world.Obj;
import lorvario.sp2.world.World;
import lorvario.util.math.DimensionInt;
import lorvario.util.math.PointFloat;
import lorvario.util.math.RectFloat;
import lorvario.util.math.ViewportFloat;

public class WorldViewportController extends WorldViewAdapter {

    @Preferences
    SupaplexDebugSettings debugSettings;

    final Randomizer randomizer = new Randomizer();
    /**
     * Not added to a stage; it only carries the shake offset as its x and y.
     */
    final Actor viewportModifyActor = new Actor();
    boolean shaking = false;
    /**
     * Window centre at the moment of death, the origin of the shake.
     */
    final PointFloat windowCenterPos = new PointFloat();

    final Time.Listener worldTimeListener = new Time.Listener() {
        @Override
        public void update(Time time) {
            float dt = time.getDt();
            // Shake actions advance with the world's normal time, not with frame time.
            viewportModifyActor.act(dt);
        }
    };

    @Override
    protected void onBind(World world) {
        super.onBind(world);
        // Uses the world cached by super.onBind, so super must run first.
        this.world.normalTime.addListener(worldTimeListener);
    }

    @Override
    protected void onUnbind(World model) {
        this.world.normalTime.removeListener(worldTimeListener);
        super.onUnbind(model);
    }

    @BindMethodHolder(@Bind("murphyPresence"))
    public void onMurphyPresenceChange() {
        MurphyPresence presence = world.murphyPresence.get();
        switch (presence) {
            case DEAD:
                RectFloat window = view.actor.viewport.window;
                windowCenterPos.set(window.getCenterX(), window.getCenterY());
                // Cancels any running shake and resets the offset to 0, 0, so each death starts
                // from the saved centre.
                viewportModifyActor.clearActions();

                viewportModifyActor.setPosition(0, 0);

                float maxPower = 15;
                SequenceAction seq = Actions.sequence();
                viewportModifyActor.addAction(seq);
                // shake amplitude decays with the cube of the remaining power
                for (int i = 0; i < maxPower; i++) {
                    // For step i of 15, p = (15 - i) / 15, amp = 0.4 p^3 and duration = 0.01 + (1
                    // - p) / 8. Step 0 jumps within 0.4 in 0.01, while step 14 moves within about
                    // 0.0001 over about 0.127, so the shake weakens as it slows.
                    float power = i;
                    power = (maxPower - power) / maxPower;
                    float speedPow = power;
                    power *= power;
                    power *= speedPow;
                    float amp = power * 0.4f;
                    float duration = (1f - speedPow) / 8;
                    seq.addAction(Actions.moveTo(randomizer.randomFloat(-amp, amp), randomizer.randomFloat(-amp, amp),
                        0.01f + duration));
                }
                // Tells updateViewport to apply the offset once Murphy's object is gone.
                shaking = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void clear() {
        super.clear();
        // Ends shake mode; the window stays where the last step left it.
        shaking = false;
    }

    void updateViewport() {
        ViewportActor actor = view.actor;
        ViewportFloat v2d = actor.viewport;
        DimensionInt level = world.size;
        // The level grid in cells, grown by viewportBoundsMargin, forms the box that fit() keeps
        // the window inside.
        v2d.bounds.set(0, 0, level.width, level.height);
        float viewportBoundsMargin = info.viewportBoundsMargin;
        v2d.bounds.expand(viewportBoundsMargin);

        RectFloat viewport = actor.viewport.window;

        float cellSizePixelsZoomed = view.getCellSize();
        // Window size in cells is the actor size divided by the zoomed cell size; for example, 640
        // x 480 at 32 gives 20 x 15.
        viewport.setSize(actor.getWidth() / cellSizePixelsZoomed, actor.getHeight() / cellSizePixelsZoomed);

        World model = view.getModel();
        PointFloat objPos = view.objPos;

        Murphy murphy = model.getMurphy();
        Obj murphyObj = murphy == null ? null : murphy.obj;
        if (murphyObj != null) {
            Obj obj = murphyObj;

            model.getObjPos(obj, objPos, !debugSettings.dontUseTime);
            // Centres on the middle of Murphy's cell rather than its corner.
            objPos.x += 0.5f;
            objPos.y += 0.5f;
            // While Murphy is in a port, the centre is advanced further along obj.dir by the state
            // completion.
            if (murphy.isInPort()) {
                float completion = model.getObjStateCompletion(obj, !debugSettings.dontUseTime);
                objPos.x += obj.dir.vx * completion;
                objPos.y += obj.dir.vy * completion;
            }
            viewport.moveCenterTo(objPos);
            RectFloat boundsTarget = actor.viewport.bounds;
            // After centring, the window is fitted to the margin-expanded level bounds.
            viewport.fit(boundsTarget);
        }
        else {
            if (shaking) {
                // When the sequence has run out, clear() ends shaking, but the final offset is
                // still applied this frame.
                if (viewportModifyActor.getActions().size == 0) {
                    clear();
                }
                viewport.moveCenterTo(windowCenterPos.x + viewportModifyActor.getX(), windowCenterPos.y
                    + viewportModifyActor.getY());

            }
        }
    }
}

/*
 * Builds an on-screen game pad from a layout and turns touch pointers into direction and hold
 * states on the bound Murphy model whenever that model runs its update callbacks. applyLayout
 * swaps each layout child whose name starts with "m_" for either the shared touchpad or a
 * generated button, and the last letter of the name picks the direction. A capture listener on the
 * persistent root group stores each pointer's last position and pressed flag in pointers. run()
 * hit-tests those pointers against every button's bounds. run() iterates buttons, so applyLayout
 * has to run before the model's first update callback.
 */
package lorvario.sp2.ui.components.input;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.Arrays;

import lorvario.common.gdx.api.gdxlayout.GdxLayoutApi;
import lorvario.common.gdx.api.gdxlayout.anchors.ActorAnchors;
import lorvario.common.gdx.api.gdxlayout.anchors.GdxLayoutAdapter;
import lorvario.common.gdx.api.gdxlayout.model.GroupDef;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.Info;
import lorvario.sp2.ui.Sp2ViewInfo;
import lorvario.sp2.ui.components.input.custom.CustomButtonView;
import lorvario.sp2.world.Murphy;
import lorvario.util.math.Dir;
import lorvario.util.math.RectFloat;

public class MurphyOnscreenInput extends ModelAwareGdxView<Murphy> implements Runnable {
    static final int MAX_POINTERS = 4;
    /**
     * Buttons are drawn half transparent while released and fully opaque while a pointer presses
     * them.
     */
    static final Color COLOR_UP = new Color(1, 1, 1, 0.5f);
    static final Color COLOR_DOWN = new Color(1, 1, 1, 1f);

    @Autowired("icon-arrow-right")
    public Image arrow;
    @Autowired("button")
    public NinePatchDrawable buttonBgDrawable;
    Button[] buttons;

    Button.ButtonStyle style;

    @Autowired
    public CustomButtonView customButtonView;

    @Autowired
    public GdxLayoutApi gdxLayoutApi;

    @Autowired
    public GdxLayoutAdapter layoutAdapter;

    @Autowired
    @Bind
    public MurphyTouchpadControl murphyTouchpadControl;

    public boolean updateDisabled;

    @Info
    public Sp2ViewInfo viewInfo;
    /**
     * Persistent root that survives layout swaps; on every act it resizes itself to fill its
     * parent, so it follows size changes of the parent while attached.
     */
    public Group murphyOnscreenInputGroup = new Group() {
        @Override
        public void act(float delta) {
            super.act(delta);
            if (getParent() != null)
                ActorHelper.fillParent(this);
        }
    };

    /**
     * Per-direction hit flags indexed by Dir ordinal. They are built up across all buttons in
     * run() and cleared at its end, so each call starts from nothing.
     */
    final boolean[] touches = new boolean[Dir.values().length];
    final Vector2 v2 = new Vector2();
    final RectFloat rc = new RectFloat();
    /**
     * Anchors can only be applied once the group is on a stage; until then the command reschedules
     * itself through GdxHelper.post and retries later.
     */
    final Runnable applyAnchorsCmd = new Runnable() {
        @Override
        public void run() {
            if (murphyOnscreenInputGroup.getStage() != null) {
                layoutAdapter.applyAnchors(murphyOnscreenInputGroup);
            } else {
                GdxHelper.post(this);
            }
        }
    };

    /**
     * Keyed by pointer id. Entries are created on first contact and never removed; a release only
     * clears pressed, so run() skips that entry.
     */
    public final IntMap<PointerInfo> pointers = new IntMap<PointerInfo>();

    final RectFloat bounds = new RectFloat();

    @Override
    public void init() {
        super.init();

        murphyOnscreenInputGroup.setName("murphyOnscreenInputGroup");
        murphyOnscreenInputGroup.setTouchable(Touchable.enabled);
        setView(murphyOnscreenInputGroup);

        // touchDown returning true keeps the drag and up events for that pointer coming to this
        // listener. Coordinates arrive in the group's local space.
        murphyOnscreenInputGroup.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                updatePointer(event, x, y, pointer, button, true);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                updatePointer(event, x, y, pointer, 0, true);
            }


            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                updatePointer(event, x, y, pointer, button, false);
            }
        });

        // The style is copied before its up drawable is replaced, so the custom button view's own
        // button keeps its look; every input button built later shares this copy.
        style = customButtonView.button.getStyle();
        style = new Button.ButtonStyle(style);
        style.up = customButtonView.bg.getDrawable();
    }

    /**
     * Creates the record on a pointer's first event and then overwrites it. Neither event nor
     * button is read, and drags pass button 0.
     */
    PointerInfo updatePointer(InputEvent event, float x, float y, int id, int button, boolean pressed) {
        PointerInfo pi = pointers.get(id);
        if (pi == null) {
            pi = new PointerInfo();
            pi.id = id;
            pointers.put(id, pi);
        }

        pi.x = x;
        pi.y = y;
        pi.pressed = pressed;

        return pi;
    }

    /**
     * Registering this view as an update callback is what drives run(). updateDisabled has to keep
     * the same value until unbind, or the removal in onUnbind will not match the registration.
     */
    @Override
    protected void onBind(Murphy model) {
        super.onBind(model);
        if (!updateDisabled) {
            model.updateCallbacks.add(this);
        }
    }

    @Override
    protected void onUnbind(Murphy model) {
        if (!updateDisabled) {
            model.updateCallbacks.removeValue(this, true);
        }

        super.onUnbind(model);
    }

    /**
     * buttons and dirs are parallel lists: the Dir at index i becomes button i's user object,
     * which run() reads back. Buttons are made untouchable, so their state comes from the pointer
     * tracking and not from their own input handling.
     */
    void setButtons(Array<Button> buttons, Array<Dir> dirs) {
        for (int i = 0; i < buttons.size; i++) {
            Button button = buttons.get(i);
            button.setColor(COLOR_UP);
            button.setUserObject(dirs.get(i));
            button.setTouchable(Touchable.disabled);
        }
        this.buttons = buttons.toArray(Button.class);
    }

    /**
     * The new button is inserted right after the sketch in its parent, which keeps its draw order,
     * and then takes over the sketch's bounds, name and anchors. Every direction except C gets the
     * arrow icon, centered and rotated by the direction's angle; the C button has no icon.
     */
    Button createInputButton(Actor sketch, Dir dir) {
        Button button = new Button(style);
        sketch.getParent().addActorAfter(sketch, button);
        applyLayout(sketch, button);
        if (dir != Dir.C) {
            Image image = new Image(arrow.getDrawable());
            button.addActor(image);

            ActorHelper.centerOnParent(image);
            ActorHelper.centerOrigin(image);

            image.rotateBy(dir.angleDeg);
        }
        return button;
    }

    /**
     * Copies bounds, name and any anchors from placeholder a onto b, clears the anchors on a, and
     * then detaches a from its parent.
     */
    void applyLayout(Actor a, Actor b) {
        ActorHelper.setBounds(b, a);
        b.setName(a.getName());

        ActorAnchors anchors = layoutAdapter.getAnchors(a);
        if (anchors != null) {
            layoutAdapter.setAnchors(b, anchors);
            layoutAdapter.clearAnchors(a);
        }

        a.remove();
    }

    /**
     * For example, "pad" resolves to "layout/lorvario/sp2/ui/components/input/pad.layout".
     */
    public void applyLayout(String name) {
        String path = "layout/" +
                getClass().getPackage().getName().replace('.', '/') + "/" + name + ".layout";

        // The loaded layout must be a GroupDef; anything else fails this cast.
        GroupDef def = (GroupDef) gdxLayoutApi.layoutFactory.getLayout(path);

        applyLayout(def);
    }

    public void applyLayout(GroupDef def) {
        // The previous layout's children fade out over the transition time and remove themselves,
        // so the old and new layouts cross-fade instead of switching instantly.
        for (Actor actor : murphyOnscreenInputGroup.getChildren()) {
            actor.clearActions();
            actor.addAction(Actions.sequence(
                    Actions.fadeOut(viewInfo.transitionTime),
                    Actions.removeActor()
            ));
        }

        // After this call, getView() is treated as the root of the freshly built layout; the
        // persistent group is set back as the view further down.
        gdxLayoutApi.layoutFactory.createLayout(this, def);

        Array<Button> buttons = new Array<Button>();
        Array<Dir> dirs = new Array<Dir>();
        Group root = (Group) getView();

        SnapshotArray<Actor> children = root.getChildren();
        // The loop walks backwards because replacing a child edits the list. A button is inserted
        // after its sketch and the sketch is removed, so the button lands at index i; the touchpad
        // is appended at the end. Neither change moves the children below i that are still to be
        // visited. buttons and dirs therefore end up in reverse child order, still paired.
        for (int i = children.size - 1; i >= 0; --i) {
            Actor child = children.get(i);

            String name = child.getName();
            if (name == null || !name.startsWith("m_"))
                continue;

            // The last character picks the input: "m_T" becomes the touchpad and "m_N" a button
            // for Dir.N. A letter that is not a Dir constant makes Dir.valueOf throw
            // IllegalArgumentException.
            int length = name.length();
            String dirName = name.substring(length - 1, length);

            if ("T".equals(dirName)) {
                applyLayout(child, murphyTouchpadControl.touchpad);
                root.addActor(murphyTouchpadControl.touchpad);
            } else {
                Dir dir = Dir.valueOf(dirName);
                dirs.add(dir);
                Button button = createInputButton(child, dir);
                buttons.add(button);
            }
        }

        setButtons(buttons, dirs);

        Actor view = getView();
        murphyOnscreenInputGroup.addActor(view);

        // fade in
        view.getColor().a = 0;
        view.addAction(Actions.sequence(
                Actions.fadeIn(viewInfo.transitionTime)
        ));
        setView(murphyOnscreenInputGroup);

        // Anchors are read from the new children, then applied either right away or once the group
        // reaches a stage.
        layoutAdapter.initAnchors(murphyOnscreenInputGroup);
        applyAnchorsCmd.run();
    }

    /**
     * A button counts as down if any pressed pointer lies inside its bounds, and touches ORs the
     * results per direction, so two buttons with the same direction act as one. The model is only
     * told about changes: if N is set and no pointer is on an N button, setDir(N, false) is
     * called; an unchanged state makes no call. C drives the hold flag instead of a direction.
     */
    @Override
    public void run() {
        for (Button button : buttons) {
            boolean down = false;
            for (PointerInfo pi : pointers.values()) {
                if (pi.pressed) {
                    ActorHelper.getBounds(button, bounds);
                    down |= bounds.contains(pi.x, pi.y);
                }
            }

            Dir dir = (Dir) button.getUserObject();
            touches[dir.ordinal()] |= down;

            button.setChecked(down);
            button.setColor(down ? COLOR_DOWN : COLOR_UP);
        }

        Murphy model = getModel();
        if (model != null) {
            for (Dir dir : Dir.PRIMARY) {
                boolean set = model.isSet(dir);
                boolean touch = touches[dir.ordinal()];

                if (set && !touch) {
                    model.setDir(dir, false);
                } else if (!set && touch) {
                    model.setDir(dir, true);
                }
            }

            model.setHold(touches[Dir.C.ordinal()]);
        }

        // The touchpad is read after the button sync and only ever sets a direction. The larger
        // knob axis wins: x 0.3 and y -0.8 gives Dir.S, and equal magnitudes fall to the vertical
        // branch. touches holds only button hits, so the next run's sync clears that direction
        // before the pad sets it again if the knob is still deflected.
        if (murphyTouchpadControl.isBound()) {
            Touchpad touchpad = murphyTouchpadControl.touchpad;
            float x = touchpad.getKnobPercentX();
            float y = touchpad.getKnobPercentY();
            if (x != 0 || y != 0) {
                Dir dir = Math.abs(x) > Math.abs(y) ? x > 0 ? Dir.E : Dir.W : y > 0 ? Dir.N : Dir.S;
                model.setDir(dir, true);
            }
        }

        Arrays.fill(touches, false);
    }

}

/*
 * Builds scene2d actor trees from ActorDef layout definitions and hooks them into the shared
 * layout machinery. The anonymous layoutFactory is placed at the front of layoutApi's factory
 * list; its createComponent switches on the def type to a matching create method, and containers
 * recurse back through it for their children. Each built actor then gets common properties and
 * transforms in processActor, and an actorLayoutCreated event is fired while the eventActor,
 * eventActorDef and eventBean fields describe it. Label styles are built lazily from
 * labelStyleInfoSet and cached, and a view-show listener later starts the auto actions of particle
 * actors in the shown view.
 */
package lorvario.common.gdx.api.gdxlayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.GroupEx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.GroupContentAlign;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ImageEx;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;
import com.badlogic.gdx.scenes.scene2d.ui.LabelExStyle;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutTable;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBarEx;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBarEx.ProgressBarExStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Slider.SliderStyle;
import com.badlogic.gdx.scenes.scene2d.ui.SliderEx;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import lorvario.common.api.info.model.InfoSet;
import lorvario.common.api.layout.AbstractLayoutFactory;
import lorvario.common.api.layout.LayoutApi;
import lorvario.common.api.local.LocalApi;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.api.gdxlayout.model.ActorDef;
import lorvario.common.gdx.api.gdxlayout.model.ActorTransformDef;
import lorvario.common.gdx.api.gdxlayout.model.ActorType;
import lorvario.common.gdx.api.gdxlayout.model.ContainerDef;
import lorvario.common.gdx.api.gdxlayout.model.FontFaceDef;
import lorvario.common.gdx.api.gdxlayout.model.GroupDef;
import lorvario.common.gdx.api.gdxlayout.model.HorizontalGroupDef;
import lorvario.common.gdx.api.gdxlayout.model.ImageDef;
import lorvario.common.gdx.api.gdxlayout.model.IncludeDef;
import lorvario.common.gdx.api.gdxlayout.model.LabelDef;
import lorvario.common.gdx.api.gdxlayout.model.LabelStyleDef;
import lorvario.common.gdx.api.gdxlayout.model.ParticleDef;
import lorvario.common.gdx.api.gdxlayout.model.ProgressBarDef;
import lorvario.common.gdx.api.gdxlayout.model.ScrollDef;
import lorvario.common.gdx.api.gdxlayout.model.SliderDef;
import lorvario.common.gdx.api.gdxlayout.model.SpineActorDef;
import lorvario.common.gdx.api.gdxlayout.model.StackDef;
import lorvario.common.gdx.api.gdxlayout.model.TfxDef;
import lorvario.common.gdx.api.gdxlayout.model.WidgetGroupDef;
import lorvario.common.gdx.api.gdxlayout.model.table.BoxDef;
import lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef;
import lorvario.common.gdx.api.gdxlayout.model.table.CellDef;
import lorvario.common.gdx.api.gdxlayout.model.table.LayoutTableDef;
import lorvario.common.gdx.api.gdxlayout.model.table.RowDef;
import lorvario.common.gdx.api.gdxlayout.model.table.TableDef;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.particle.ParticleApi;
import lorvario.common.gdx.api.particle.model.ParticleEffectActor;
import lorvario.common.gdx.api.screen.Screen;
import lorvario.common.gdx.api.spine.SpineActor;
import lorvario.common.gdx.api.tfx.TfxActor;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.api.view.GdxViewApiEvent;
import lorvario.common.gdx.api.view.model.GdxView;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.util.lang.BeanFactory;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.NameHash;
import lorvario.util.lang.NameIntMap;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.math.RectFloat;

public class GdxLayoutApi extends AbstractGdxApi {

    /**
     * Alignment keywords searched for, case-sensitively, inside a cell def's align string by
     * applyCellProperties.
     */
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String TOP = "top";
    public static final String CENTER = "center";
    public static final String BOTTOM = "bottom";
    public static final String X = "x";
    public static final String Y = "y";
    /**
     * An image def whose id equals this value gets an image that tiles its region over the
     * parent's whole area instead of drawing once.
     */
    public static final String TILE_IMAGE = "tile";

    final StringBuilder sb = new StringBuilder();
    /**
     * Shared by every root def returned from getLayout, so each layout root gets the transform of
     * a default-constructed ActorTransformDef.
     */
    final ActorTransformDef rootActorTransform = new ActorTransformDef();
    @Autowired
    public GenericPayloadEventManager<GdxLayoutEvent> events;
    @Autowired
    public LayoutApi layoutApi;
    @Autowired
    public GraphicsApi graphicsApi;
    @Autowired
    public ParticleApi particleApi;
    @Autowired
    public GdxContextGame game;
    @Autowired
    public LocalApi localApi;
    @Autowired
    public GdxViewApi viewApi;
    @Autowired
    public GdxView layoutTarget;

    /**
     * Set only while the actorLayoutCreated event is being fired, so listeners can read the
     * just-built actor, its def and its bean from this API; they are cleared right after the
     * event.
     */
    public Object eventBean;
    public ActorDef eventActorDef;
    public Actor eventActor;

    /**
     * When set, buttons and images get their origin centered in applyTransform unless their def
     * already gave them a nonzero origin.
     */
    public boolean centerButtonOrigin;
    public boolean centerImageOrigin;

    /**
     * Static factory used by getLayout to turn a layout name into its ActorDef.
     */
    public static BeanFactory beanFactory;

    public static final String RESOURCE_FONT_FACES = "fontFaces";
    /**
     * Font face and label style definitions, filled from the named info resources;
     * createLabelStyle and the labelStyles cache look entries up here by id or id hash.
     */
    @Info(RESOURCE_FONT_FACES)
    public InfoSet<FontFaceDef> fontFaceInfoSet;
    public static final String RESOURCE_LABEL_STYLES = "labelStyles";
    @Info(RESOURCE_LABEL_STYLES)
    public InfoSet<LabelStyleDef> labelStyleInfoSet;

    /**
     * Bridges the generic layout factory to scene2d: it accepts only ModelAwareGdxView beans and
     * produces Actor components.
     */
    public AbstractLayoutFactory<Actor, ActorDef> layoutFactory = new AbstractLayoutFactory<Actor, ActorDef>() {

        @Override
        public boolean accept(Object bean) {
            return bean instanceof ModelAwareGdxView;
        }

        @Override
        public Class<Actor> getComponentType() {
            return Actor.class;
        }

        @Override
        public <T extends Actor> T getComponentByRef(Object bean, String ref) {
            // A referenced component keeps a name it already has; only an unnamed one is named
            // after its ref.
            Actor result = super.getComponentByRef(bean, ref);

            if (result.getName() == null) {
                result.setName(ref);
            }

            return LangHelper.cast(result);
        }

        // The incoming actor may be null, in which case each create method builds a new instance;
        // otherwise it fills in the existing one. box and hbox both build a horizontal table, vbox
        // a vertical one.
        @Override
        public Actor createComponent(ActorDef def, Object bean, Actor actor) {
            ActorType type = def.getType();
            try {
                switch (type) {
                case box:
                    actor = createBox((BoxDef) def, bean, (Table) actor, false);
                    break;
                case include:
                    actor = createInclude((IncludeDef) def, bean, actor);
                    break;
                case hbox:
                    actor = createBox((BoxDef) def, bean, (Table) actor, false);
                    break;
                case table:
                    actor = createTable((TableDef) def, bean, (Table) actor);
                    break;
                case vbox:
                    actor = createBox((BoxDef) def, bean, (Table) actor, true);
                    break;
                case actor:
                    actor = createActor(def, bean, actor);
                    break;
                case button:
                    actor = createButton((ButtonDef) def, bean, (Button) actor);
                    break;
                case image:
                    actor = createImage((ImageDef) def, bean, (Image) actor);
                    break;
                case stack:
                    actor = createStack((StackDef) def, bean, (Stack) actor);
                    break;
                case container:
                    actor = createContainer((ContainerDef) def, bean, (Container<Actor>) actor);
                    break;
                case label:
                    actor = createLabel((LabelDef) def, bean, (Label) actor);
                    break;
                case group:
                    actor = createGroup((GroupDef) def, bean, (Group) actor);
                    break;
                case scrollPane:
                    actor = createScrollPane((ScrollDef) def, bean, (ScrollPane) actor);
                    break;
                case widgetGroup:
                    actor = createWidgetGroup((WidgetGroupDef) def, bean, (WidgetGroup) actor);
                    break;
                case horizontalGroup:
                    actor = createHorizontalGroup((HorizontalGroupDef) def, bean, (HorizontalGroup) actor);
                    break;
                case layoutTable:
                    actor = createLayoutTable((LayoutTableDef) def, bean, (LayoutTable) actor);
                    break;
                case progressBar:
                    actor = createProgressBar((ProgressBarDef) def, bean, (ProgressBar) actor);
                    break;
                case slider:
                    actor = createSlider((SliderDef) def, bean, (Slider) actor);
                    break;
                case particle:
                    actor = createParticle((ParticleDef) def, bean, (ParticleEffectActor) actor);
                    break;
                case tfx:
                    actor = createTfx((TfxDef) def, bean, (TfxActor) actor);
                    break;
                case spine:
                    actor = createSpine((SpineActorDef) def, bean, (SpineActor) actor);
                    break;
                default:
                    break;
                }
                // Common properties are applied after the type-specific build so that def size,
                // position, visibility and color win over what the create method set.
                processActor(actor, def, bean);

                eventActor = actor;
                eventActorDef = def;
                eventBean = bean;

                // Listeners run synchronously here, so the eventActor, eventActorDef and eventBean
                // fields are valid only during this call.
                events.fireEvent(GdxLayoutEvent.actorLayoutCreated, GdxLayoutApi.this);

                eventActor = null;
                eventActorDef = null;
                eventBean = null;

            } catch (Exception e) {
                // On any exception the error goes to handle and whatever actor was built so far is
                // still returned below.
                handle(e, "failed createComponent(def = %s, bean = %s, actor = %s)", StringHelper.toShortString(def),
                    StringHelper.toShortString(bean), StringHelper.toShortString(actor));
            }
            return actor;
        }

        /**
         * attaches the layout root to the stage of a screen
         */
        @Override
        public boolean assignComponent(Actor actor, Object bean) {
            boolean result = false;
            if (bean instanceof Screen) {
                Screen screen = (Screen) bean;
                Stage stage = screen.getStage();
                // The root is sized to the full stage before being added, and a Layout root is
                // laid out at once so its children are placed before the first frame.
                actor.setSize(stage.getWidth(), stage.getHeight());
                stage.addActor(actor);
                if (actor instanceof Layout) {
                    ((Layout) actor).layout();
                }
                result = true;
            }
            return result;
        }

        @Override
        public ActorDef getLayout(String layoutName) {
            // Each root def gets the shared default transform, replacing any transform it carried.
            ActorDef def = beanFactory.getBean(ActorDef.class, layoutName);
            def.transform = rootActorTransform;
            return def;
        }
    };

    @Override
    public void init() {
        super.init();
        // Inserting at index 0 puts this factory at the front of the factory list.
        layoutApi.layoutFactories.insert(0, layoutFactory);

        // Needed so particle actors in a view start their auto action once that view is shown.
        viewApi.events.addListener(viewApiEventListener);
    }

    /**
     * Only obtains a SpineActor from the bean context when none is passed; the def's common fields
     * are applied later by processActor.
     */
    protected SpineActor createSpine(SpineActorDef def, Object bean, SpineActor actor) {
        if (actor == null) {
            actor = getBean(SpineActor.class);
        }
        return actor;
    }

    Actor createComponent(ActorDef def, Object bean) {
        return layoutFactory.createComponent(def, bean);
    }

    Actor getComponentByRef(Object root, String ref) {
        return layoutFactory.getComponentByRef(root, ref);
    }

    /**
     * Width and height of 0 mean "keep the built size", while def.x and def.y are offsets added to
     * the actor's current position; for example an actor at (10, 20) with def x = 5, y = -4 ends
     * at (15, 16).
     */
    void processActor(Actor actor, ActorDef def, Object bean) {
        if (StringHelper.isEmpty(actor.getName())) {
            actor.setName(def.id);
        }
        if (def.width != 0) {
            actor.setWidth(def.width);
        }
        if (def.height != 0) {
            actor.setHeight(def.height);
        }

        actor.setX(actor.getX() + def.x);
        actor.setY(actor.getY() + def.y);

        applyTransform(actor, def);

        if (def.visible != null) {
            actor.setVisible(def.visible);
        }
        if (def.id != null) {
            actor.setName(def.id);
        }
        if (def.touchable != null) {
            actor.setTouchable(def.touchable);
        }
        if (def.color != null) {
            // Color tinting runs last so it reaches every child already added by the create
            // methods.
            tintRecursively(actor, def.color);
        }
    }

    void applyTransform(Actor actor, ActorDef def) {
        // A def without a transform uses ActorTransformDef.DEFAULT, so scale, rotation and origin
        // are always overwritten here.
        ActorTransformDef trans = LangHelper.nvl(def.transform, ActorTransformDef.DEFAULT);
        actor.setScaleX(trans.scaleX);
        actor.setScaleY(trans.scaleY);
        // A Group draws its children with scale only when transform is on, so it is switched on
        // just when the scale differs from 1 in either axis.
        if (trans.scaleX != 1 || trans.scaleY != 1) {
            if (actor instanceof Group) {
                ((Group) actor).setTransform(true);
            }
        }
        actor.setRotation(trans.rotation);
        actor.setOriginX(trans.originX);
        actor.setOriginY(trans.originY);
        if (centerButtonOrigin) {
            if (actor instanceof Button) {
                // A button with no size yet takes its size from the bounds of its children.
                // Example: children spanning x 10..60 and y 5..25 on a button at (100, 200) are
                // shifted by (-10, -5) and the button gets bounds starting at (110, 205) with size
                // 50 by 20.
                if (actor.getWidth() == 0 && actor.getHeight() == 0) {
                    RectFloat bounds = ActorHelper.evalBounds(actor);
                    // shift children so that the evaluated bounds start at the button origin
                    for (Actor child : ((Button) actor).getChildren()) {
                        child.moveBy(-bounds.x, -bounds.y);
                    }
                    bounds.moveBy(actor.getX(), actor.getY());
                    ActorHelper.setBounds(actor, bounds);
                }
                centerOriginIfNotSet(actor);
            }
        }
        if (centerImageOrigin) {
            if (actor instanceof Image) {
                centerOriginIfNotSet(actor);
            }
        }
    }

    /**
     * An origin at exactly (0, 0) counts as unset, so an origin explicitly given as (0, 0) is
     * still replaced by the center.
     */
    void centerOriginIfNotSet(Actor actor) {
        if (actor.getOriginX() == 0 && actor.getOriginY() == 0) {
            ActorHelper.centerOrigin(actor);
        }
    }

    /**
     * Overwrites the color of the actor and of every descendant with the same packed color,
     * replacing any colors set by earlier steps.
     */
    void tintRecursively(Actor actor, int color) {
        actor.getColor().set(color);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                tintRecursively(child, color);
            }
        }
    }

    /**
     * A named skin supplies a ready-made style; otherwise the style is assembled from the def's
     * drawables, sharing the progress bar setup for background and knobs. New sliders run from 0
     * to 100 in steps of 1, horizontally.
     */
    Slider createSlider(SliderDef def, Object bean, Slider slider) {
        SliderStyle style = null;
        if (def.skin != null) {
            style = getStyle(Slider.SliderStyle.class, def.skin, def.style);
        }
        else {
            style = new Slider.SliderStyle();
            setupProgressStyle(style, def);
            style.knobOver = getDrawableSafe(def.knobOver);
            style.knobDown = getDrawableSafe(def.knobDown);
        }

        if (slider == null) {
            slider = new SliderEx(0, 100, 1, false, style);
        }
        slider.setStyle(style);
        return slider;
    }

    /**
     * Without an explicit atlas the game's particle atlas is used. The action is stored as
     * autoAction so viewShowCallback can start it again when the view is shown, and loop or play
     * also starts it right away.
     */
    ParticleEffectActor createParticle(ParticleDef def, Object bean, ParticleEffectActor actor) {
        if (actor == null) {
            actor = getBean(ParticleEffectActor.class);
        }

        if (def.effect != null) {
            String atlas = def.atlas != null ? def.atlas : game.info.atlasParticles;

            actor.autoAction = def.action;
            actor.bind(particleApi.obtainEffect(def.effect, atlas));

            if (def.action != null) {
                switch (def.action) {
                case loop:
                    actor.loop();
                    break;
                case play:
                    actor.play();
                    break;
                default:
                    break;
                }
            }
        }
        return actor;
    }

    TfxActor createTfx(TfxDef def, Object bean, TfxActor actor) {
        if (actor == null) {
            actor = getBean(TfxActor.class);
        }

        // An effect is played only when both the library and the effect name are given.
        if (def.lib != null) {
            if (def.effect != null) {
                actor.playEffect(def.lib, def.effect);
            }
        }
        return actor;
    }

    /**
     * A fresh style is built on every call; a new bar runs from 0 to 1 in steps of 0.01, while an
     * existing bar only gets the new style and keeps its range.
     */
    ProgressBar createProgressBar(ProgressBarDef def, Object bean, ProgressBar progressBar) {
        ProgressBarExStyle style = new ProgressBarExStyle();

        setupProgressStyle(style, def);

        style.fill = getDrawableSafe(def.fill);
        style.disabledFill = getDrawableSafe(def.disabledFill);
        style.foreground = getDrawableSafe(def.foreground);
        style.disabledForeground = getDrawableSafe(def.disabledForeground);

        if (progressBar == null) {
            progressBar = new ProgressBarEx(0, 1, 0.01f, def.vertical, style);
        }
        else {
            progressBar.setStyle(style);
        }

        return progressBar;
    }

    void setupProgressStyle(ProgressBarStyle style, ProgressBarDef def) {
        style.background = getDrawableSafe(def.background);
        // Replacing a missing background with an empty BaseDrawable keeps the style's background
        // from ever being null.
        if (style.background == null) {
            // fall back to an empty background
            style.background = new BaseDrawable();
        }
        style.disabledBackground = getDrawableSafe(def.disabledBackground);
        if (def.knob != null) {
            // The knob is the only drawable requested with a minimum size, taken from the knob
            // def.
            style.knob = getDrawableSafe(def.knob.region, def.knob.width, def.knob.height);
        }
        style.disabledKnob = getDrawableSafe(def.disabledKnob);
        style.knobBefore = getDrawableSafe(def.knobBefore);
        style.knobAfter = getDrawableSafe(def.knobAfter);
        style.disabledKnobBefore = getDrawableSafe(def.disabledKnobBefore);
        style.disabledKnobAfter = getDrawableSafe(def.disabledKnobAfter);
    }

    /**
     * When both a name and a hash are set, the hash lookup runs second and its result, even null,
     * is the one returned. A minimum size is forced only when both dimensions are positive and
     * differ from the drawable's own; then a clone is changed so the shared drawable stays
     * untouched. Example: a 32x32 region with a 20x20 knob yields a 20x20 clone.
     */
    Drawable getDrawableSafe(NameHash nameHash, float minWidth, float minHeight) {
        if (nameHash == null) {
            return null;
        }
        Drawable result = null;
        if (nameHash.name != null) {
            result = graphicsApi.getDrawable(nameHash.name);
        }
        if (nameHash.hash != 0) {
            result = graphicsApi.getDrawable(nameHash.hash);
        }

        if (result != null && minWidth > 0 && minHeight > 0) {
            if (minWidth != result.getMinWidth() || minHeight != result.getMinHeight()) {
                result = GdxHelper.cloneDrawable(result);
                result.setMinWidth(minWidth);
                result.setMinHeight(minHeight);
            }
        }
        return result;
    }

    Drawable getDrawableSafe(NameHash nameHash) {
        return getDrawableSafe(nameHash, 0, 0);
    }

    /**
     * The text is resolved in order: def.text first; then, for an id with a bean and a new or
     * empty label, a message from the bean if it is a LabelMessageFactory or else from localApi
     * under the bean's component key, falling back to def.text when no message is found; finally a
     * textId replaces everything.
     */
    Label createLabel(LabelDef def, Object bean, Label label) {
        String text = def.text;

        if (def.id != null && bean != null && (label == null || StringHelper.isEmpty(label.getText()))) {
            if (bean instanceof LabelMessageFactory) {
                text = ((LabelMessageFactory) bean).getMessage(def.id);
            }
            else {
                text = localApi.getMessage(ModelAwareGdxView.getComponentKey(bean, game), def.id);
            }
            if (text == null) {
                text = def.text;
            }
        }

        if (!StringHelper.isEmpty(def.textId)) {
            text = localApi.getMessage(def.textId);
        }

        LabelStyle style;

        // No style name means the system skin's default LabelStyle; a name goes through the
        // labelStyles cache, which builds and keeps the style on first use.
        if (def.style == null) {
            style = graphicsApi.getSystemSkin().get(LabelStyle.class);
        }
        else {
            style = labelStyles.get(def.style);
        }

        if (label == null) {
            label = new LabelEx(text, style);
        }
        else {
            label.setStyle(style);
        }

        LabelEx labelEx = label instanceof LabelEx ? (LabelEx) label : null;
        // Text already on a reused label is kept; the resolved text is set only when the label is
        // empty.
        if (label.getText().length == 0) {
            label.setText(text);
        }

        label.setAlignment(def.labelAlign, def.lineAlign);

        // Labels wrap unless the def explicitly says otherwise.
        if (def.wrap != null) {
            label.setWrap(def.wrap);
        }
        else {
            label.setWrap(true);
        }

        if (def.fitText != null) {
            // Fitting text is only supported by LabelEx, so a plain Label ignores fitText.
            if (labelEx != null) {
                labelEx.fit = def.fitText;
            }
        }

        return label;
    }

    Image createImage(ImageDef def, Object bean, Image image) {
        // For the tile id, a new tiling image replaces any image passed in, so a reused image is
        // not kept in that case.
        if (TILE_IMAGE.equals(def.id)) {
            image = new ImageEx() {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Drawing covers the parent's rectangle in the parent's coordinates, ignoring
                    // this image's own position, and assumes a TextureRegionDrawable.
                    Group parent = getParent();
                    TextureRegionDrawable drawable = (TextureRegionDrawable) getDrawable();
                    float x = parent.getX();
                    float y = parent.getY();
                    float w = parent.getWidth();
                    float h = parent.getHeight();
                    float packedColor = batch.getPackedColor();
                    // The batch color is multiplied by the actor's color for the tiles and
                    // restored from the saved packed color afterwards so later draws are not
                    // tinted.
                    batch.setColor(batch.getColor().mul(getColor()));
                    TextureRegion region = drawable.getRegion();
                    float actorWidth = getWidth(), actorHeight = getHeight(), parentY = y;
                    float parentWidth = x + w, parentHeight = y + h;
                    // tile the region over the parent's area
                    for (; actorWidth > 0 && x < parentWidth; x += actorWidth) {
                        y = parentY;
                        for (; actorHeight > 0 && y < parentHeight; y += actorHeight) {
                            batch.draw(region, x, y, actorWidth, actorHeight);
                        }
                    }
                    batch.setPackedColor(packedColor);
                }
            };
        }

        if (image == null) {
            image = new ImageEx();
        }
        // Without a resolvable region the image keeps whatever drawable it already had.
        Drawable drawable = getDrawableSafe(def.region);
        if (drawable != null) {
            image.setDrawable(drawable);
        }
        return image;
    }

    /**
     * The referenced layout is built as a new tree for the same bean, so the actor passed in is
     * not reused.
     */
    Actor createInclude(IncludeDef def, Object bean, Actor include) {
        String layoutResource = LayoutApi.getLayoutResource(def.ref);
        return layoutFactory.createLayout(bean, layoutResource);
    }

    WidgetGroup createWidgetGroup(WidgetGroupDef def, Object bean, WidgetGroup widgetGroup) {
        if (widgetGroup == null) {
            widgetGroup = new WidgetGroup();
        }
        createGroup(def, bean, widgetGroup);
        // Packing runs after the children are added so the group takes their preferred size.
        if (def.pack) {
            widgetGroup.pack();
        }
        return widgetGroup;
    }

    Group createGroup(GroupDef def, Object bean, Group group) {
        if (group == null) {
            // Plain groups are built as GroupEx without transform, so they draw cheaper until
            // applyTransform turns transform on for scaling.
            group = new GroupEx();
            group.setTransform(false);
        }

        if (def.contentAlignCenterH != null) {
            // Centering is done by an action on the group rather than once here.
            group.addAction(GroupContentAlign.getAction(group, def.contentAlignCenterH));
        }

        if (!LangHelper.isEmpty(def.children)) {
            for (ActorDef actorDef : def.children) {
                Actor actor = createComponent(actorDef, bean);
                // A child resolving to this group itself would become its own child, so the build
                // stops with a message pointing at a duplicated name.
                LangHelper.validate(actor != group,
                    "Found second actor with the same name, open this actor in editor and double click to open it, you may see this name included: "
                            + def.id + "; need to rename the first name.");
                group.addActor(actor);
            }
        }

        // Clipping is only supported by GroupEx, so a clipped group must be one.
        if (LangHelper.isTrue(def.clip)) {
            validate(group instanceof GroupEx);
            ((GroupEx) group).clip = def.clip;
        }

        return group;
    }

    HorizontalGroup createHorizontalGroup(HorizontalGroupDef def, Object root, HorizontalGroup horizontalGroup) {
        if (horizontalGroup == null) {
            horizontalGroup = new HorizontalGroup();
        }

        // Padding, spacing and alignment are set before the children are added.
        if (def.pad != null) {
            horizontalGroup.pad(def.pad.floatValue());
        }
        if (def.space != null) {
            horizontalGroup.space(def.space);
        }
        if (def.align != null) {
            horizontalGroup.align(ActorHelper.getAlign(def.align));
        }

        createWidgetGroup(def, root, horizontalGroup);

        return horizontalGroup;
    }

    private Container<Actor> createContainer(ContainerDef def, Object bean, Container<Actor> container) {
        if (container == null) {
            container = new Container<>();
        }

        // Both the container's layout size and its actual size are set from the def, so a def with
        // 0 fixes both to 0.
        container.width(def.width);
        container.setWidth(def.width);
        container.height(def.height);
        container.setHeight(def.height);
        if (def.clip != null) container.setClip(def.clip);

        if (!LangHelper.isEmpty(def.children)) {
            // A container holds exactly one actor, so more than one child is rejected.
            validate(def.children.size() == 1, "Single actor expected for container %s", def);
            container.setActor(createComponent(def.children.get(0), bean));
        }
        return container;
    }

    /**
     * A bare Actor is created only when no existing one is passed, and serves as a plain
     * positioned and sized element.
     */
    Actor createActor(ActorDef def, Object bean, Actor existing) {
        return existing == null ? new Actor() : existing;
    }

    Stack createStack(StackDef def, Object bean, Stack stack) {
        if (stack == null) {
            stack = new Stack();
        }
        createWidgetGroup(def, bean, stack);
        return stack;
    }

    ScrollPane createScrollPane(ScrollDef def, Object bean, ScrollPane scrollPane) {
        Actor actor = null;
        if (scrollPane == null) {
            scrollPane = new ScrollPane(null);
        }
        // The style is replaced only when a skin or style is named; otherwise a new pane keeps the
        // style it was built with.
        if (def.skin != null || def.style != null) {
            scrollPane.setStyle(getStyle(ScrollPaneStyle.class, def.skin, def.style));
        }

        if (!LangHelper.isEmpty(def.children)) {
            // Only the first child becomes the scrolled content; further children are ignored.
            actor = createComponent(def.children.get(0), bean);
        }
        if (actor != null) {
            scrollPane.setActor(actor);
        }
        return scrollPane;
    }

    <T> T getStyle(Class<T> type, String skinName, String styleName) {
        return getStyle(type, styleName, getSkin(skinName));
    }

    <T> T getStyle(Class<T> type, String styleName, Skin skin) {
        // A null style name selects the skin's default-named style of the type.
        if (styleName == null) {
            return skin.get(type);
        }
        else {
            return skin.get(styleName, type);
        }
    }

    /**
     * A null skin name means the default skin.
     */
    Skin getSkin(String skinName) {
        return skinName == null ? graphicsApi.getDefaultSkin() : graphicsApi.getSkin(skinName);
    }

    Button createButton(ButtonDef def, Object bean, Button button) {
        Skin skin = null;
        // A new button is created only when none is passed; IMAGE_TEXT and any other type cannot
        // be created here and stop with a not-implemented error.
        if (button == null) {
            skin = getSkin(def.skin);
            ButtonDef.Type type = LangHelper.nvl(def.type, ButtonDef.Type.DEFAULT);
            switch (type) {
            case DEFAULT:
                button = new ButtonEx();
                button.setStyle(StringHelper.isEmpty(def.style) ? skin.get(ButtonStyle.class)
                        : skin.get(def.style, ButtonStyle.class));
                break;
            case IMAGE:
                if (StringHelper.isEmpty(def.style)) {
                    button = new ImageButton(skin);
                }
                else {
                    button = new ImageButton(skin, def.style);
                }
                break;
            default:
                LangHelper.throwNotImplemented();
            }
        }

        // A named style is applied afterwards to new and reused buttons alike, choosing the style
        // class from the button type; the default skin is used when no skin was chosen yet.
        if (def.style != null) {
            if (def.skin != null) {
                skin = getSkin(def.skin);

            }
            else if (skin == null) {
                skin = graphicsApi.getDefaultSkin();
            }

            ButtonDef.Type type = def.type == null ? ButtonDef.Type.DEFAULT : def.type;

            switch (type) {
            case DEFAULT:
                button.setStyle(skin.get(def.style, ButtonStyle.class));
                break;
            case IMAGE:
                button.setStyle(skin.get(def.style, ImageButtonStyle.class));
                break;
            case IMAGE_TEXT:
                button.setStyle(skin.get(def.style, ImageTextButtonStyle.class));
                break;
            default:
                break;
            }
        }
        // A Button is a Table, so its content, rows and cells are built by the table code.
        createTable(def, bean, button);
        return button;
    }

    /**
     * For a vertical box row() is called before each child, so each child sits in its own row; a
     * horizontal box puts all children in one row. Children can be cell defs or actor defs;
     * anything else is skipped.
     */
    Table createBox(BoxDef def, Object bean, Table table, boolean vertical) {
        Table result = preprocessTable(def, table);
        if (!LangHelper.isEmpty(def.children)) {
            for (Object o : def.children) {
                if (vertical) {
                    result.row();
                }
                if (o instanceof CellDef) {
                    createCell((CellDef) LangHelper.cast(o), result, bean);
                }
                else if (o instanceof ActorDef) {
                    result.add(createComponent((ActorDef) LangHelper.cast(o), bean));
                }
            }
        }
        return result;
    }

    LayoutTable createLayoutTable(LayoutTableDef def, Object bean, LayoutTable layoutTable) {
        if (layoutTable == null) {
            layoutTable = new LayoutTable();
        }
        if (!LangHelper.isEmpty(def.children)) {
            for (ActorDef actorDef : def.children) {
                // Each child is added in def order; LayoutTable decides the placement.
                layoutTable.add(createComponent(actorDef, bean));
            }
        }
        return layoutTable;
    }

    Table createTable(TableDef def, Object bean, Table table) {
        Table result = preprocessTable(def, table);
        if (def.skin != null) {
            result.setSkin(getSkin(def.skin));
        }
        // Plain children are added through the group code with addActor, outside the table's
        // cells, before the row and cell content.
        createWidgetGroup(def, bean, result);
        if (!LangHelper.isEmpty(def.rows)) {
            for (RowDef rowDef : def.rows) {
                // row() is called before each row def, including the first.
                result.row();
                if (!LangHelper.isEmpty(rowDef.cells)) {
                    for (CellDef cellDef : rowDef.cells) {
                        createCell(cellDef, result, bean);
                    }
                }
            }
        }
        if (def.pack) {
            result.pack();
        }
        return result;
    }

    /**
     * Shared setup for table, box and button builds: creates a Table when none is given and
     * applies debug, skin, clip, cell defaults and background.
     */
    Table preprocessTable(TableDef def, Table table) {
        if (table == null) {
            table = new Table();
        }
        if (Boolean.TRUE.equals(def.debug)) {
            table.debug();
        }
        if (def.skin != null) {
            table.setSkin(graphicsApi.getSkin(def.skin));
        }
        if (def.clip != null) table.setClip(def.clip);

        if (def.defaults != null) {
            // Passing a null actor is fine here because sizeToActor is only applied with an actor.
            applyCellProperties(table.defaults(), def.defaults, null);
        }
        if (def.backgroundPatch != null) {
            NinePatch patch = graphicsApi.getNinePatch(def.backgroundPatch);
            table.setBackground(new NinePatchDrawable(patch));
        }

        // A background drawable is set after a nine-patch, so when both are given the drawable
        // replaces the patch.
        if (def.backgroundDrawable != null) {
            table.setBackground((def.skin == null ? graphicsApi.getDefaultSkin() : graphicsApi
                .getSkin(def.skin)).getDrawable(def.backgroundDrawable));
        }
        return table;
    }

    /**
     * The cell content is taken from the first source present: a ref to an existing component, an
     * inline actor def, the first entry of children, or a text label. With none of them the cell
     * is added empty.
     */
    Cell<?> createCell(CellDef def, Table table, Object bean) {
        Actor actor = null;
        if (def.child != null) {
            actor = getComponentByRef(bean, def.child);
        }
        else if (def.childActor != null) {
            actor = createComponent(def.childActor, bean);

        }
        else if (def.children != null) {
            // only the first child is used
            actor = createComponent(def.children[0], bean);
        }
        else if (def.text != null) {
            Skin skin = def.skin == null ? graphicsApi.getDefaultSkin() : graphicsApi.getSkin(def.skin);
            if (def.style == null) {
                actor = new Label(def.text, skin);
            }
            else {
                actor = new Label(def.text, skin, def.style);
            }
        }
        Cell<?> cell = table.add(actor);
        applyCellProperties(cell, def, actor);

        return cell;
    }

    /**
     * Later settings override earlier ones: a percent width or height replaces an absolute one set
     * just above.
     */
    void applyCellProperties(Cell<?> cell, CellDef def, Actor actor) {
        if (def.width != null) {
            cell.width(def.width);
        }
        if (def.height != null) {
            cell.height(def.height);
        }
        if (def.widthPercent != null) {
            cell.width(Value.percentWidth(def.widthPercent));
        }
        if (def.heightPercent != null) {
            cell.height(Value.percentHeight(def.heightPercent));
        }
        if (def.fill != null) {
            // Axes are matched by substring, so "xy" fills both directions.
            if (def.fill.contains("x")) cell.fillX();
            if (def.fill.contains("y")) cell.fillY();
        }
        if (def.expand != null) {
            if (def.expand.contains("x")) cell.expandX();
            if (def.expand.contains("y")) cell.expandY();
        }
        // Keywords are matched case-sensitively as substrings and applied in order; for example
        // "top left" calls top() and then left(), which combine into top-left alignment.
        if (def.align != null) {
            if (def.align.indexOf(CENTER) != -1) cell.center();
            if (def.align.indexOf(TOP) != -1) cell.top();
            if (def.align.indexOf(LEFT) != -1) cell.left();
            if (def.align.indexOf(BOTTOM) != -1) cell.bottom();
            if (def.align.indexOf(RIGHT) != -1) cell.right();
        }
        if (def.colspan != null) {
            cell.colspan(def.colspan);
        }
        if (def.pad != null) {
            cell.pad(def.pad);
        }
        if (def.padBottom != null) {
            cell.padBottom(def.padBottom);
        }
        if (def.padTop != null) {
            cell.padTop(def.padTop);
        }
        if (def.padLeft != null) {
            cell.padLeft(def.padLeft);
        }
        if (def.padRight != null) {
            cell.padRight(def.padRight);
        }
        if (def.space != null) {
            cell.space(def.space);
        }
        if (def.spaceBottom != null) {
            cell.spaceBottom(def.spaceBottom);
        }
        if (def.spaceTop != null) {
            cell.spaceTop(def.spaceTop);
        }
        if (def.spaceLeft != null) {
            cell.spaceLeft(def.spaceLeft);
        }
        if (def.spaceRight != null) {
            cell.spaceRight(def.spaceRight);
        }
        // Uses the actor's size at the time the cell is built, so later size changes do not reach
        // the cell.
        if (def.sizeToActor && actor != null) {
            cell.size(actor.getWidth(), actor.getHeight());
        }
    }

    /**
     * labelStyle id is ignored
     */
    public LabelStyle createLabelStyle(LabelStyleDef styleDef) {
        // Colors come from packed int values. A def without a face name must carry a nonzero face
        // hash, which is resolved to the face id through fontFaceInfoSet.
        LabelStyle result;
        if (styleDef != null) {
            LabelExStyle labelStyle = new LabelExStyle();
            result = labelStyle;
            if (styleDef.fontColor != null) {
                labelStyle.fontColor = new Color(styleDef.fontColor.intValue());
            }
            if (styleDef.shadowColor != null) {
                labelStyle.shadowColor = new Color(styleDef.shadowColor.intValue());
                labelStyle.shadowX = styleDef.shadowX == null ? 0 : styleDef.shadowX;
                labelStyle.shadowY = styleDef.shadowY == null ? 0 : styleDef.shadowY;
            }
            String fontName = styleDef.fontFace;
            if (fontName == null) {
                validate(styleDef.fontFaceHash != 0);
                FontFaceDef fontFaceDef = fontFaceInfoSet.getByIdHash(styleDef.fontFaceHash);
                fontName = fontFaceDef.id;
            }
            // A border selects a distance-field font drawn with an outline, and the border color
            // is then required; without a border a regular font of the given size and spacing is
            // used.
            if (styleDef.border != null) {
                BitmapFont font = graphicsApi.getDistanceFieldFont(fontName, styleDef.fontSize,
                    styleDef.lineSpacing, 1);
                labelStyle.outlineColor = new Color(styleDef.borderColor.intValue());
                labelStyle.borderSize = styleDef.border;
                labelStyle.font = font;
            }
            else {
                labelStyle.font = graphicsApi.getFont(fontName, styleDef.fontSize, styleDef.lineSpacing);
            }
        }
        else {
            // A missing style def falls back to the default skin's default LabelStyle.
            result = getStyle(LabelStyle.class, (String) null, (String) null);
        }
        return result;
    }

    /**
     * Clears the layout factory's cache, so later builds start without the previously cached
     * entries.
     */
    public void clearCache() {
        layoutFactory.cache.clear();
    }

    /**
     * label styles cached by style id hash or name
     */
    public final NameIntMap<LabelStyle> labelStyles = NameIntMap.create(new Callable.CR<Label.LabelStyle>() {

        @Override
        public Label.LabelStyle call() {
            LabelStyleDef def = null;
            // The creator reads the key currently being looked up from the map itself, so it only
            // works inside a lookup; a nonzero hash is preferred over the name, and an unknown key
            // gives the default style through createLabelStyle(null).
            int hash = labelStyles.key;
            String name = labelStyles.name;

            if (hash != 0) {
                def = labelStyleInfoSet.findByIdHash(hash);
            }
            else if (name != null) {
                def = labelStyleInfoSet.findById(name);
            }
            return createLabelStyle(def);
        }
    });
    /**
     * Picks the label style with the same rules as createLabel, without building a label.
     */
    public LabelStyle getLabelStyle(LabelDef def) {
        if (def.style == null) {
            return graphicsApi.getSystemSkin().get(LabelStyle.class);
        }
        return labelStyles.get(def.style);
    }

    final Callable.CP<PayloadEvent> viewApiEventListener = new Callable.CP<PayloadEvent>() {

        @Override
        public void call(PayloadEvent evt) {
            GdxViewApiEvent eventType = (GdxViewApiEvent) evt.getType();
            switch (eventType) {
            case Show:
                // The root actor is read now, because eventView belongs to the view API and may
                // refer to another view by the time the posted runnable runs.
                if (viewApi.eventShow) {
                    final Actor rootActor = viewApi.eventView.getView();
                    // traverse later, after the currently queued runnables
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {

                            // Deferring the traversal until after the currently queued runnables
                            // lets the shown view finish its setup first.
                            ActorHelper.traverse(rootActor, viewShowCallback);
                        }
                    });
                }
                break;
            default:
                break;
            }
        }
    };

    final Callable.CP<Actor> viewShowCallback = new Callable.CP<Actor>() {
        @Override
        public void call(Actor actor) {
            // Particle actors restart the autoAction stored by createParticle; all other actors
            // are left alone.
            if (actor instanceof ParticleEffectActor) {
                ((ParticleEffectActor) actor).startAutoAction();
            }
        }
    };

}

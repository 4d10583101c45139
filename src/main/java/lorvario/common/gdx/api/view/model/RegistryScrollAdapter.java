/*
 * Keeps a scroll pane's table of views in step with a bound registry. The registry listener turns
 * each add into creating, initializing, binding and indexing a view in the views map, and each
 * remove into removing and disposing that view, with optional animated actions in between. Each
 * add and each completed removal marks contentValid false, and the table or scroll pane rebuilds
 * the grid in buildLayout on its next draw. The scroll pane's act fades the four direction buttons
 * at the edges, and events fire around creation, layout and removal, with eventModel and eventView
 * set only while each event fires.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPaneEx;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;

import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.view.ViewApi;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryMap;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.registry.impl.PooledRegistry;
import lorvario.util.lang.registry.impl.RegistryMapImpl;
import lorvario.util.math.Dir;

/**
 * Adapts registry models into model views laid out in a scroll pane.
 */
public class RegistryScrollAdapter<M, V extends ModelAwareGdxView<M>> extends
        BindableImpl<RegistryView<M>> {
    /**
     * PREFER_FILL_COLUMN places views column-major, stepping by the row count within each row;
     * PREFER_FILL_ROW places them left to right and wraps after the column count. buildLayout
     * treats null as PREFER_FILL_ROW.
     */
    public static enum FillPreference {
        PREFER_FILL_COLUMN, PREFER_FILL_ROW
    }

    /**
     * Registered on bind; forwards registry adds with their index, and removes without it, to
     * onAdd and onRemove.
     */
    final RegistryListener<M> registryListener = new RegistryListener.Adapter<M>() {
        @Override
        public void afterAdd(RegistryView<M> r, M model, int id) {
            RegistryScrollAdapter.this.onAdd(model, id);
        }

        @Override
        public void afterRemove(RegistryView<M> r, M model, int id) {
            RegistryScrollAdapter.this.onRemove(model);
        }
    };

    public FillPreference fillPreference;

    /**
     * Use as a layoutPostprocessor: it appends an empty row that expands vertically, taking spare
     * height below the grid so the views sit at the top.
     */
    public static Callable.CP<RegistryScrollAdapter> LAYOUT_ALIGN_TOP = new Callable.CP<RegistryScrollAdapter>() {
        @Override
        public final void call(RegistryScrollAdapter adapter) {
            adapter.table.row();
            adapter.table.add().expandY();
        }
    };

    /**
     * Non-null only while fireEvent runs, so listeners must read it during the event.
     */
    public transient M eventModel;

    public transient V eventView;

    /**
     * When true, updateButton treats every button as being at its edge, so all four fade out and
     * stay disabled.
     */
    public boolean hideButtons;

    /**
     * drawChildren then stretches the scissor rectangle to the full screen height, so children
     * clip only horizontally.
     */
    public boolean clipOnXOnly;

    public boolean disableScissors;

    /**
     * Models this rejects get no view in onAdd.
     */
    public Filter<M> elementFilter;

    public Class<? extends V> viewType;

    /**
     * Called after the viewCreated event and before the view is bound to its model.
     */
    public Callable.CP2<M, V> viewInitializer;

    /**
     * If set and no connection exists yet, onBind creates and connects sspc for it.
     */
    public Slider slider;

    public SliderAndScrollPaneConnection sspc;

    /**
     * True from bind until the scroll pane's first act, forcing updateButton to apply fade and
     * disabled state even when nothing changed.
     */
    private boolean firstRun = true;

    private static Callable.CRP<Action, RegistryScrollAdapter> defaultAnimationActionFactory;

    /**
     * buildLayout puts padTop in its own first row, padLeft before the first view, padRight after
     * the last view cell, and padBottom in its own last row.
     */
    public Actor padLeft;

    public Actor padTop;

    public Actor padBottom;

    public Actor padRight;

    /**
     * Runs after every cell is added and before contentValid is set and the scroll pane validates.
     */
    public Callable.CP<RegistryScrollAdapter> layoutPostprocessor;

    /**
     * Null means getAnimationActionFactory falls back to the shared default.
     */
    private Callable.CRP<Action, RegistryScrollAdapter<M, V>> animationActionFactory;

    @Autowired
    public ViewApi viewApi;

    @Click
    @GdxButton
    public ButtonEx leftButton;

    @Click
    @GdxButton
    public ButtonEx upButton;

    @Click
    @GdxButton
    public ButtonEx rightButton;

    @Click
    @GdxButton
    public ButtonEx downButton;

    public float buttonFadeTime = 0.4f;

    // used in animation mode to safely remove views
    public Pool<M> externalPool;

    @Autowired
    public GenericPayloadEventManager<RegistryScrollEvent> events;

    @Autowired
    public GdxViewApi gdxViewApi;

    /**
     * Should animate views on adding/removing views from this list. The action
     * is created by {@link #getAnimationActionFactory()}, which defaults to
     * {@link #DEFAULT_ANIMATION_ACTION_FACTORY()}.
     * Animation is different for adding and removal.
     * <p>
     * Please note, during animation new actions will be added via method
     * {@link Actor#addAction(Action)}. So do not use {@link Actor#clearActions()}
     * method, otherwise animation will not work.
     *
     * @see RegistryScrollAdapter#setAnimationActionFactory(Callable.CRP)
     */
    public boolean animated = false;

    /**
     * Lazily creates one shared factory that reads the adapter's animated fields. On add, the
     * actor starts at scale 0 and alpha 0; over 0.4 s it scales to 1 and fades in while its cell's
     * width and height grow from 0 to the actor's size with swingOut. Removal reverses this with
     * swingIn.
     */
    public static final Callable.CRP<Action, RegistryScrollAdapter> DEFAULT_ANIMATION_ACTION_FACTORY() {
        if (defaultAnimationActionFactory == null) {
            defaultAnimationActionFactory = new Callable.CRP<Action, RegistryScrollAdapter>() {
                @Override
                public final Action call(RegistryScrollAdapter adapter) {
                    Table t = adapter.table;
                    Actor v = adapter.animatedActor;
                    // Running pending actions with a huge delta finishes them, so the width and
                    // height are measured after they finish.
                    v.act(Float.MAX_VALUE);
                    float w = v.getWidth(), h = v.getHeight();

                    ParallelAction parallel;
                    if (adapter.animatedAdd) {
                        Interpolation swingOut = Interpolation.swingOut;
                        v.setScale(0f);
                        v.getColor().a = 0f;
                        parallel = Actions.parallel(
                                Actions.scaleTo(1f, 1f, .4f, swingOut),
                                Actions.fadeIn(.4f),
                                CellAction.create(t, CellProperty.width, 0f, w, .4f, swingOut),
                                CellAction.create(t, CellProperty.height, 0f, h, .4f, swingOut));
                    } else {
                        Interpolation swingIn = Interpolation.swingIn;
                        parallel = Actions.parallel(
                                Actions.scaleTo(0f, 0f, .4f, swingIn),
                                Actions.fadeOut(.4f),
                                CellAction.create(t, CellProperty.width, w, 0f, .4f, swingIn),
                                CellAction.create(t, CellProperty.height, h, 0f, .4f, swingIn));
                    }

                    return parallel;
                }
            };
        }
        return defaultAnimationActionFactory;
    }

    /**
     * Final step of every animation sequence. It restores the size and touchability captured in
     * animate, and for removals it unlocks the model and removes the view. The ran flag makes it
     * one-shot, whether it is reached through act or called directly by invokeActorRestorer.
     */
    private class ActorRestorer extends Action
            implements Runnable {
        private float width, height;

        private boolean remove = false;

        private M model;

        private V view;

        private Pool<M> pool;

        private boolean ran = false;

        private Touchable touchable;

        @Override
        public boolean act(float delta) {
            if (!ran)
                run();
            // Returning true lets the enclosing sequence finish at once.
            return true;
        }

        @Override
        public void run() {
            if (ran)
                return;
            ran = true;
            actor.setSize(width, height);
            actor.setTouchable(touchable);
            if (remove) {
                // externalPool is checked first, matching the pool that animate locked.
                if (externalPool != null)
                    externalPool.unlock(model);
                else if (pool != null)
                    pool.unlock(model);
                // Failures are printed rather than thrown, so the actor's action processing is not
                // interrupted.
                try {
                    removeView(model, view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The animated fields are set only while animate calls the animation factory, and cleared
     * right after.
     */
    public boolean animatedAdd;

    public Actor animatedActor;

    public V animatedView;

    public M animatedModel;

    public Callable.CRP<Action, RegistryScrollAdapter<M, V>> getAnimationActionFactory() {
        // The default factory is typed on the raw adapter, hence the cast.
        if (animationActionFactory == null)
            // default will be set
            animationActionFactory = (Callable.CRP) cast(DEFAULT_ANIMATION_ACTION_FACTORY());
        return animationActionFactory;
    }

    public void setAnimationActionFactory(
            Callable.CRP<Action, RegistryScrollAdapter<M, V>> animationActionFactory) {
        this.animationActionFactory = animationActionFactory;
    }

    /**
     * All four buttons start fully transparent without disabled decoration; the scroll pane's
     * fades reveal them once act has run.
     */
    @Override
    public void init() {
        super.init();
        leftButton.getColor().a = 0;
        leftButton.decorateDisabled = false;
        rightButton.getColor().a = 0;
        rightButton.decorateDisabled = false;
        upButton.getColor().a = 0;
        upButton.decorateDisabled = false;
        downButton.getColor().a = 0;
        downButton.decorateDisabled = false;
        scroll.setUserObject(this);
    }

    /**
     * Listeners can read eventView and eventModel only during events.fireEvent; both are reset to
     * null afterwards.
     */
    void fireEvent(RegistryScrollEvent event, V view, M model) {
        this.eventView = view;
        eventModel = model;
        events.fireEvent(event, this);
        eventView = null;
        eventModel = null;
    }

    /**
     * Takes the model from the view, so view must not be null.
     */
    void fireEvent(RegistryScrollEvent event, V view) {
        fireEvent(event, view, view.getModel());
    }

    /**
     * False means the table cells are stale; both the table's and the scroll pane's draw rebuild
     * the layout before drawing.
     */
    public boolean contentValid = false;

    public final Table table = new Table() {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (!contentValid)
                buildLayout();
            super.draw(batch, parentAlpha);
        }
    };

    /**
     * Zero means derived from the view count; when both are zero, buildLayout sets rows to 1. For
     * example, 7 views with rows 2 and columns 0 under PREFER_FILL_ROW give columns ceil(7/2)=4,
     * that is rows of 4 and 3.
     */
    public int rows, columns;

    /**
     * Builds a sequence of the factory's action, if any, followed by an ActorRestorer. For removal
     * it disables touch and locks the model, in externalPool or else in the PooledRegistry's pool,
     * until the restorer runs.
     */
    void animate(M model, V v, boolean add) {
        // set to use
        animatedModel = model;
        animatedView = v;
        animatedAdd = add;
        Actor actor = v.getView();
        animatedActor = actor;
        Action a = getAnimationActionFactory().call(this);
        // forget
        animatedModel = null;
        animatedView = null;
        animatedAdd = false;
        animatedActor = null;
        ActorRestorer ar = new ActorRestorer();
        SequenceAction sequence = Actions.sequence();
        // Size and touchability are captured after the factory call and restored when the sequence
        // ends.
        ar.width = actor.getWidth();
        ar.height = actor.getHeight();
        ar.touchable = actor.getTouchable();
        ar.model = model;
        ar.view = v;
        if (!add) {
            ar.remove = true;
            actor.setTouchable(Touchable.disabled);
            Pool<M> pool = null;
            if (externalPool != null) {
                externalPool.lock(model);
            } else if (this.model instanceof PooledRegistry) {
                PooledRegistry<M> pr = (PooledRegistry<M>) cast(this.model);
                pool = pr.pool;
                pool.lock(model);
            }
            ar.pool = pool;
        }
        if (a != null)
            sequence.addAction(a);
        sequence.addAction(ar);
        actor.addAction(sequence);
    }

    /**
     * The view is inserted at the registry index. In animated mode that index is first adjusted,
     * and unless a bind is in progress the add animation starts and the layout is rebuilt at once
     * rather than on the next draw.
     */
    protected void onAdd(M model, int id) {
        if (elementFilter != null && !elementFilter.accept(model))
            return;
        V v = createView(model);
        fireEvent(RegistryScrollEvent.viewCreated, v, model);
        if (viewInitializer != null)
            viewInitializer.call(model, v);
        v.bind(model);
        if (animated)
            id = recalculateIndex(id);
        views.add(v, id);
        fireEvent(RegistryScrollEvent.viewAdded, v, model);
        contentValid = false;
        if (animated && !isBinding()) {
            animate(model, v, true);
            buildLayout();
        }
    }

    /**
     * Fires createViewBefore with a null view, then asks viewApi for a new instance of viewType.
     */
    public V createView(M model) {
        fireEvent(RegistryScrollEvent.createViewBefore, null, model);
        return (V) viewApi.createView(viewType);
    }

    /**
     * If the element was added at the end of the registry, returns the index
     * after the last view.
     *
     * @param id current id
     * @return valid id for registry
     */
    private int recalculateIndex(int id) {
        if (id == model.size() - 1) {
            id = views.size();
        }
        return id;
    }

    protected void onRemove(M model) {
        V view = views.findByKey(model);
        // No view exists for models the filter rejected or that were already removed.
        if (view == null)
            return;
        if (animated) {
            animate(model, view, false);
        } else
            removeView(model, view);
    }

    public void buildLayout() {
        // Off the libGDX thread it only marks the layout invalid, so the next draw on the render
        // thread rebuilds it.
        if (!GdxHelper.isGdxThread()) {
            contentValid = false;
            return;
        }
        events.fireEvent(RegistryScrollEvent.beforeBuildLayout, this);
        if (fillPreference == null)
            fillPreference = FillPreference.PREFER_FILL_ROW;
        table.clearChildren();
        if (padTop != null) {
            table.add(padTop);
            table.row();
        }
        if (padLeft != null)
            table.add(padLeft);

        int c;
        c = views.size();
        if (columns == 0 && rows == 0)
            rows = 1;
        int column = 0;

        if (fillPreference == FillPreference.PREFER_FILL_COLUMN) {
            int rows = this.rows;
            // For example, 7 views with 3 columns give rows ceil(7/3)=3: row 0 holds views 0, 3
            // and 6, row 1 holds 1 and 4, and row 2 holds 2 and 5.
            if (rows == 0)
                rows = (int) Math.ceil((double) c / columns);
            for (int row = 0; row < rows; row++) {
                if (row > 0)
                    table.row();
                for (int i = row; i < c; i += rows) {
                    addActor(i);
                }
            }
        } else {
            int columns = this.columns;
            // With the default rows 1, columns equals the view count, so every view lands in one
            // row, followed by a table.row().
            if (columns == 0)
                columns = (int) Math.ceil((double) c / rows);
            for (int i = 0; i < c; i++) {
                addActor(i);
                column++;
                if (column >= columns) {
                    table.row();
                    column = 0;
                }
            }
        }

        if (padRight != null)
            table.add(padRight);

        if (padBottom != null) {
            table.row();
            table.add(padBottom);
        }

        if (layoutPostprocessor != null)
            layoutPostprocessor.call(this);

        // Marked valid before validation, so the scroll pane lays out against the new cells.
        contentValid = true;
        scroll.validate();
        events.fireEvent(RegistryScrollEvent.afterBuildLayout, this);
    }

    /**
     * Adds view id's actor as the next cell between viewAddBefore and viewAddAfter; during
     * viewAddAfter the new cell is reachable through getCell.
     */
    void addActor(int id) {
        ModelAwareGdxView view = views.get(id);
        Actor actor = (Actor) view.getView();
        fireEvent(RegistryScrollEvent.viewAddBefore, (V) view);

        table.add(actor);
        // notify listeners
        fireEvent(RegistryScrollEvent.viewAddAfter, (V) view);
    }

    /**
     * Actions are cleared before disposeView, so disposeView's restorer branch does not run for
     * this view.
     */
    void removeView(M model, V view) {
        fireEvent(RegistryScrollEvent.viewRemoveBegin, view, model);
        views.removeKey(model);
        view.getView().clearActions();
        disposeView(view);
        contentValid = false;
    }

    /**
     * If the actor still has actions, any ActorRestorer inside them, even nested in sequences,
     * runs now with remove off, restoring size and touchability without a second removal. The
     * actor is then detached, unbound and handed back to viewApi.
     */
    protected void disposeView(ModelAwareGdxView<?> view) {
        Actor v = view.getView();
        if (v.hasActions()) {
            invokeActorRestorer(v.getActions());
            v.clearActions();
        }
        v.remove();
        view.unbind();
        viewApi.disposeView(view);
    }

    private void invokeActorRestorer(Array<Action> actions) {
        Action a;
        for (int i = 0; i < actions.size; i++) {
            a = actions.get(i);
            if (a instanceof RegistryScrollAdapter.ActorRestorer) {
                ActorRestorer ar = (ActorRestorer) a;
                ar.remove = false;
                ar.run();
            } else if (a instanceof SequenceAction) {
                invokeActorRestorer(((SequenceAction) a).getActions());
            }
        }
    }

    /**
     * Each frame, act updates the buttons from the edge state, and draw rebuilds an invalid layout
     * first.
     */
    public final ScrollPaneEx scroll = new ScrollPaneEx(table) {
        @Override
        public void act(float delta) {
            super.act(delta);
            updateButton(leftButton, isLeftEdge());
            updateButton(rightButton, isRightEdge());
            updateButton(upButton, isTopEdge());
            updateButton(downButton, isBottomEdge());
            firstRun = false;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (!contentValid)
                buildLayout();
            super.draw(batch, parentAlpha);
        }

        // A true state (at the edge, or hidden) fades the button out and disables it. For example,
        // reaching the left edge with leftButton enabled starts a 0.4 s fadeOut once; nothing more
        // happens until the state changes.
        void updateButton(Button button, boolean state) {
            state = state || hideButtons;
            if (state ^ button.isDisabled() || firstRun) {
                float t = buttonFadeTime;
                button.addAction(state ? Actions.fadeOut(t) : Actions.fadeIn(t));
                button.setDisabled(state);
            }
        }

        @Override
        protected void drawChildren(Batch batch, float parentAlpha) {
            // The current scissor is popped, widened vertically and pushed back, keeping the stack
            // balanced for the scroll pane's own pop. The flush draws the children under the
            // widened clip.
            if (clipOnXOnly) {
                Rectangle scissors = ScissorStack.popScissors();
                scissors.y = 0;
                scissors.height = Gdx.graphics.getHeight();
                ScissorStack.pushScissors(scissors);
                super.drawChildren(batch, parentAlpha);
                batch.flush();
            } else if (disableScissors) {
                Rectangle scissors = ScissorStack.popScissors();
                super.drawChildren(batch, parentAlpha);
                batch.flush();
                ScissorStack.pushScissors(scissors);
            } else 
            	super.drawChildren(batch, parentAlpha);
        }

        // Both scroll overrides call scrollPositionChanged after every scroll step.
        @Override
        protected void scrollX(float pixelsX) {
            super.scrollX(pixelsX);
            scrollPositionChanged();
        }

        @Override
        public void scrollY(float pixelsY) {
            super.scrollY(pixelsY);
            scrollPositionChanged();
        }
    };

    /**
     * Empty hook that subclasses can override to react to scrolling.
     */
    public void scrollPositionChanged() {
    }

    /**
     * Views indexed by position and keyed by their model.
     */
    public final RegistryMap<V, M> views;

    public RegistryScrollAdapter() {
        views = RegistryMapImpl.createMap();
    }

    /**
     * Disposes the views that are children of the table and empties the map; the registry stays
     * bound and contentValid is unchanged.
     */
    public void clear() {
    	gdxViewApi.disposeChildViews(table);
        views.clear();
    }

    @Override
    protected void onBind(RegistryView<M> registry) {
        // Reset so the first act after binding reapplies every button's state.
        firstRun = true;
        super.onBind(registry);
        if (registry != null)
            registry.addListener(registryListener, true);
        contentValid = false;

        if (slider != null && sspc == null) {
            sspc = new SliderAndScrollPaneConnection();
            sspc.slider = slider;
            sspc.registryScrollAdapter = this;
            sspc.connect();
        }
    }

    /**
     * Removes the listener, disposes every view and clears the map; the forced layout runs before
     * super unbinds.
     */
    @Override
    protected void onUnbind(RegistryView<M> registry) {
        registry.removeListener(registryListener);
        for (V view : views)
            disposeView(view);
        views.clear();
        //force layout
        scroll.layout();
        contentValid = false;
        super.onUnbind(registry);
    }

    /**
     * Each button click scrolls one viewport in its direction.
     */
    public void leftButtonClick() {
        scrollTo(Dir.W);
    }

    public void rightButtonClick() {
        scrollTo(Dir.E);
    }

    public void upButtonClick() {
        scrollTo(Dir.N);
    }

    public void downButtonClick() {
        scrollTo(Dir.S);
    }

    /**
     * Horizontal moves add dir.vx times the viewport width, while vertical moves subtract dir.vy
     * times the height, so vy's sign is inverted relative to the scroll Y.
     */
    public void scrollTo(Dir dir) {
        float x, y;
        if (dir.isHorz()) {
            float width = scroll.getWidth();
            x = scroll.getScrollX() + dir.vx * width;
            scroll.setScrollX(x);
        } else {
            float height = scroll.getHeight();
            y = scroll.getScrollY() - dir.vy * height;
            scroll.setScrollY(y);
        }
    }

    /**
     * Fills the list with models whose actors lie inside the visual scroll window on every
     * scrollable axis; an axis with scrolling disabled always counts as visible. A zero or
     * negative filter requires full containment.
     */
    public void getVisibleElements(Array<M> list, float xVisibilityFilter, float yVisibilityFilter) {
        list.clear();
        float sx = scroll.getVisualScrollX();
        float ex = scroll.getVisualScrollX() + scroll.getWidth();
        float sy = scroll.getVisualScrollY();
        float ey = scroll.getVisualScrollY() + scroll.getHeight();
        for (int i = 0; i < views.size(); i++) {
            ModelAwareGdxView view = views.get(i);
            Actor actor = ((Actor) view.getView());

            // an actor crossing an edge counts as visible if its visible fraction reaches the filter
            boolean visibleX = true;
            if (!scroll.isScrollingDisabledX()) {
                // For example, an actor at x 80 with width 40 and sx 100 has (40-100+80)/40 = 0.5
                // visible, so it passes a 0.5 filter.
                visibleX = actor.getX() >= sx
                        || actor.getWidth() != 0 && xVisibilityFilter > 0f
                        && (actor.getWidth() - sx + actor.getX()) / actor.getWidth() >= xVisibilityFilter;
                if (visibleX) {
                    // For example, an actor at x 280 with width 40 and ex 300 gives
                    // (40-280-40+300)/40 = 0.5.
                    visibleX = actor.getX() + actor.getWidth() <= ex
                            || actor.getWidth() != 0 && xVisibilityFilter > 0f
                            && (actor.getWidth() - actor.getX() - actor.getWidth() + ex) / actor.getWidth() >= xVisibilityFilter;
                }
            }

            boolean visibleY = true;
            if (!scroll.isScrollingDisabledY()) {
                visibleY = actor.getY() >= sy
                        || actor.getHeight() != 0 && yVisibilityFilter > 0f
                        && (actor.getHeight() - sy + actor.getY()) / actor.getHeight() >= yVisibilityFilter;
                if (visibleY) {
                    visibleY = actor.getY() + actor.getHeight() <= ey
                            || actor.getHeight() != 0 && yVisibilityFilter > 0f
                            && (actor.getHeight() - actor.getY() - actor.getHeight() + ey) / actor.getHeight() >= yVisibilityFilter;
                }
            }
            if (visibleX && visibleY) {
                list.add((M) view.getModel());
            }
        }
    }

    public V getView(M m) {
        return views.getByKey(m);
    }

    public V findView(M m) {
        return views.findByKey(m);
    }

    /**
     * Make this like VBox
     */
    public void setVBox() {
        // Rows 0 is then derived as the view count, giving one view per row and vertical scrolling
        // only.
        columns = 1;
        rows = 0;
        scroll.setScrollingDisabled(true, false);
    }

    /**
     * Make this like HBox
     */
    public void setHBox() {
        columns = 0;
        rows = 1;
        scroll.setScrollingDisabled(false, true);
    }

    public void disableScroll() {
        scroll.setScrollingDisabled(true, true);
    }

    /**
     * Uses Table.getCell, which yields null when the actor is not currently laid out in the table.
     */
    public Cell<?> getCell(V view) {
        return table.getCell(view.getView());
    }

    /**
     * Does nothing when the model has no view, as in scrollY(M).
     */
    public void scrollX(M element) {
        ModelAwareGdxView view = views.findByKey(element);
        if (view != null) {
            scrollX((V) view);
        }
    }

    public void scrollY(M element) {
        ModelAwareGdxView view = views.findByKey(element);
        if (view != null) {
            scrollY((V) view);
        }
    }

    public void scrollX(V view) {
        // Centers the view horizontally. For example, an actor at x 500 with width 100 in a
        // 400-wide pane gives 500-150 = 350, which is then clamped to the range 0 to maxX.
        float scrollTo = view.getView().getX() - (scroll.getWidth() - view.getView().getWidth()) / 2;
        if (scrollTo < 0) {
            scrollTo = 0;
        } else if (scrollTo > scroll.getMaxX()) {
            scrollTo = scroll.getMaxX();
        }
        scroll.setScrollX(scrollTo);
    }

    public void scrollY(V view) {
        // Table y grows upward while scroll Y grows downward, hence maxY minus y; for example,
        // maxY 600 and actor y 200 give 400, which is then clamped.
        float scrollTo = scroll.getMaxY() - view.getView().getY();
        if (scrollTo < 0) {
            scrollTo = 0;
        } else if (scrollTo > scroll.getMaxY()) {
            scrollTo = scroll.getMaxY();
        }
        scroll.setScrollY(scrollTo);
    }

    /**
     * id is a position in views. When not animated, updateVisualScroll jumps the visual position
     * straight to the target.
     */
    public void scrollToById(int id, boolean isHorizontal, boolean animated) {
        V view = views.get(id);
        if (isHorizontal) {
            scrollX(view);
        } else {
            scrollY(view);
        }
        if (!animated) {
            scroll.updateVisualScroll();
        }
    }
}

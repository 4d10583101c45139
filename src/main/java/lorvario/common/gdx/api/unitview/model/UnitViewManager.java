/*
 * Keeps one pooled UnitView per unit of the bound UnitManager through a RegistryAdapter keyed by
 * Unit, and draws them inside the nested scene2d widget. init must run before bind: it installs
 * the view pool and the after-bind initializer that wires each view and fires viewAdded. Each draw
 * uses unitLocator and the projector to move every view's renderers. It then sets a batch
 * transform that maps the ViewWindow to the widget's bounds, and renders either rootRenderer or
 * each layer in turn. The coordinate helpers chain widget, view and model space through the window
 * viewport and the projector.
 */
package lorvario.common.gdx.api.unitview.model;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Array;

import lorvario.common.api.math.model.Randomizer;
import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.Time;
import lorvario.common.api.unit.Unit;
import lorvario.common.api.unit.UnitManager;
import lorvario.common.gdx.api.render.RenderApi;
import lorvario.common.gdx.api.render.model.CompositeRenderer;
import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.attributes.Attributes;
import lorvario.util.lang.attributes.impl.DefaultAttributes;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.registry.RegistryAdapter;
import lorvario.util.lang.registry.RegistryMapView;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.math.AffineTransform;
import lorvario.util.math.PointFloat;
import lorvario.util.math.Projector;
import lorvario.util.math.RectFloat;

/**
 * Keeps a view for each unit of the bound unit manager and renders them in a widget.
 */
public class UnitViewManager extends BindableImpl<UnitManager> {

  static final Vector2 v2 = new Vector2();

  /**
   * Visible view window.
   */
  public ViewWindow window;
  public CompositeRenderer rootRenderer;

  @Autowired
  public GenericPayloadEventManager<UnitViewManagerEvent> events;
  @Autowired
  public PoolApi poolApi;
  @Autowired
  public RenderApi renderApi;
  @Autowired
  public Pool<UnitViewRenderer> rendererPool;

  final AffineTransform tx = AffineTransform.newInstance();
  /**
   * Fills a transform with a unit's model position; while it is null, draw leaves renderer
   * transforms untouched.
   */
  public Callable.CP2<Unit, AffineTransform> unitLocator;

  public final RegistryAdapter<Unit, UnitView> adapter = new RegistryAdapter<Unit, UnitView>();
  public final Attributes attrs = new DefaultAttributes();

  /**
   * Indexed by enum ordinal in getLayer, so entry i must hold the layer for ordinal i; drawn in
   * array order when rootRenderer is null.
   */
  public final Array<CompositeRenderer> layers = new Array<CompositeRenderer>();

  @Deprecated
  public boolean clip = true;

  public Projector projector;
  public Randomizer randomizer;
  public final GameFieldWidget widget;


  public UnitViewManager() {
    this.randomizer = new Randomizer();
    this.widget = new GameFieldWidget();
  }

  @Override
  public void init() {
    // Must be in place before onBind, because binding the registry creates views from this pool.
    adapter.clientPool = poolApi.getPool(UnitView.class, new Callable.CR<UnitView>() {
      @Override
      public UnitView call() {
        return new UnitView();
      }
    });

    // Runs after each view is bound, so viewAdded listeners get a view with manager and
    // rendererPool set and can add adapters to it straight away.
    adapter.clientInitializerAfterBind = new Callable.CP2<UnitView, Unit>() {

      UnitViewManager s = UnitViewManager.this;

      @Override
      public void call(UnitView unitView, Unit unit) {
        unitView.manager = s;
        unitView.rendererPool = s.rendererPool;
        s.events.fireEvent(UnitViewManagerEvent.viewAdded, unitView);
      }
    };

  }

  @Override
  protected void onBind(UnitManager unitManager) {
    super.onBind(unitManager);
    this.adapter.bind(unitManager.getUnits());
    // window must be set before binding; the widget's call() then marks the transform dirty on
    // every window change.
    this.window.viewportListeners.add(this.widget);
  }

  @Override
  protected void onUnbind(UnitManager unitManager) {
    // Undoes onBind in reverse order.
    this.window.viewportListeners.remove(this.widget);
    this.adapter.unbind();
    super.onUnbind(unitManager);
  }

  /**
   * Returns Scene2D Actor assotiated with this manager. Manager view.
   */
  public Actor getActor() {
    return this.widget;
  }

  /**
   * Returns map with manager units and unit views as values.
   */
  public RegistryMapView<UnitView, Unit> getViews() {
    return adapter.clients();
  }

  public CompositeRenderer getLayer(Enum<?> e) {
    int pos = e.ordinal();
    // Array.get throws when the ordinal is not below layers.size.
    return layers.get(pos);
  }

  public Time getTime() {
    return getModel().getTime();
  }

  public <T extends UnitViewAdapter> T addAdapter(UnitView unitView, Class<T> cls) {
    UnitViewAdapter adapter = poolApi.get(cls);
    // renderApi is set before bind so the adapter's onBind can already use it; the adapter joins
    // the list only after binding.
    adapter.renderApi = renderApi;
    adapter.bind(unitView);
    unitView.adapters.add(adapter);
    return cls.cast(adapter);
  }

  public <T extends UnitViewAdapter> void removeAdapter(UnitView unitView, T adapter) {
    // Unbinds first, while the adapter can still reach its view, then removes it by identity and
    // returns it to the pool.
    adapter.unbind();
    unitView.adapters.removeValue(adapter, true);
    poolApi.put(adapter);
  }

  /**
   * Finds view by unit.
   */
  public UnitView getView(Unit unit) {
    return adapter.clients.getByKey(unit);
  }

  public UnitView findView(Unit unit) {
    return adapter.clients.findByKey(unit);
  }

  /**
   * Checks if unit has view in this manager.
   */
  public boolean containsView(Unit unit){
    return adapter.clients.containsKey(unit);
  }

  public void createView(Unit unit) {

    RegistryView units = getModel().getUnits();
    // Passes the unit's index in the manager's registry along with the unit.
    int pos = units.indexOf(unit);

    adapter.createClient(units, unit, pos);
  }

  public void removeView(Unit unit) {
    UnitView v = adapter.clients().findByKey(unit);
    adapter.disposeClient(v);
  }

  public void removeView(UnitView view) {
    adapter.disposeClient(view);
  }

  public void setUnitsFilter(Filter<Unit> unitFilter) {
    this.adapter.elementFilter = unitFilter;
  }

  public final class GameFieldWidget extends Widget implements Callable.CP<ViewWindow> {

    final Vector3 tmpVec = new Vector3();

    ViewWindowScaleAction anim;

    /**
     * Dirty flag set by sizeChanged, by window callbacks and after a ratio restore; it is cleared
     * only when refreshTransform actually computes a matrix.
     */
    boolean refreshGameFieldTransform = true;
    /**
     * Maps view-space coordinates to the batch's coordinates for the widget; the inverse is kept
     * in step beside it.
     */
    final Matrix4 gameFieldScreenTransform = new Matrix4();
    final Matrix4 gameFieldScreenTransformInv = new Matrix4();
    private boolean ratioChangeDeteceted;

    final GdxRenderContext context = new GdxRenderContext();
    final Matrix4 savedTransform = new Matrix4();
    final GdxAffineTransform tx = new GdxAffineTransform();

    public final RectFloat viewportSave = new RectFloat();
    boolean applyDone = false;
    public final RectFloat managerPosSave = new RectFloat();

    public final ViewWindow getWindow() {
      return window;
    }

    /**
     * NaN until the first calculation, when it is taken once from window.aspectRatio.
     */
    float prevRatio = Float.NaN;

    /**
     * Recomputes if dirty, then compares the widget's aspect ratio with prevRatio. While they
     * differ it only flags the change and returns the current matrix. When they match again after
     * a change, it restores the saved viewport and size, revalidates the window and recomputes.
     * With no pending change it snapshots the settings.
     */
    final Matrix4 calculateGameFieldTransform() {
      refreshTransform();

      if (!Float.isNaN(prevRatio)) {
        if (prevRatio != getAspectRatio()) {
          ratioChangeDeteceted = true;
          return gameFieldScreenTransform;
        } else if (prevRatio == getAspectRatio()) {
          if (ratioChangeDeteceted) {
            ratioChangeDeteceted = false;
            this.restoreViewSettings(-1);

            refreshGameFieldTransform = true;
            window.validateBounds();
            refreshTransform();

          } else {
            saveViewSettings();
          }
        }
      }


      if (Float.isNaN(prevRatio)) {
        prevRatio = window.aspectRatio;
      }

      return gameFieldScreenTransform;
    }

    private void refreshTransform() {
      // Skipped for a zero-sized window to avoid dividing by zero; the flag stays set so a later
      // call retries.
      if (refreshGameFieldTransform && window != null && window.getW() != 0.0F && window.getH() != 0.0F) {
        float scaleX = getWidth() / window.getW();
        float scaleY = getHeight() / window.getH();

        // A zero-sized widget gives a zero scale, which leaves the old matrix and the dirty flag
        // in place.
        if (scaleX != 0 && scaleY != 0) {
          if (!Float.isNaN(scaleX) && !Float.isNaN(scaleY)) {

            // dst = (src - win.pos * scale) + pos
            // dst = (src + win.pos * (-scale)) + pos
            // dst = src * scale + (pos + win.pos * (-scale))

            float dx = getX() + (-window.getX() * scaleX);
            // Example: widget at (10,20) sized 200x100, window at (50,30) sized 100x50 gives scale
            // 2 and 2, dx = 10 - 100 = -90, dy = 20 - 60 = -40, so view point (50,30) lands on
            // (10,20).
            float dy = getY() + (-window.getY() * scaleY);
            gameFieldScreenTransform.setToTranslation(dx, dy, 0.f);
            gameFieldScreenTransform.scale(scaleX, scaleY, 1f);
            gameFieldScreenTransformInv.set(gameFieldScreenTransform);
            gameFieldScreenTransformInv.inv();
            refreshGameFieldTransform = false;

          }
        }
      }
    }

    private float getAspectRatio() {
      // Gives NaN when both sides are zero and infinity when only the height is zero.
      return getWidth() / getHeight();
    }

    private void saveViewSettings() {
      this.applyDone = false;
      // Snapshot used by restoreViewSettings; only the size is restored there, not the position.
      this.viewportSave.set(window.viewport);
      this.managerPosSave.set(getX(), getY(), getWidth(), getHeight());
    }

    public final void restoreViewSettings(float t) {
      applyDone = true;

      window.viewport.set(viewportSave);
      // Actor.setSize calls sizeChanged when the size differs, which updates the window ratio and
      // the transform again.
      this.setSize(managerPosSave.w, managerPosSave.h);

    }

    public final void animateScale(float scale, boolean scaleMin, float time) {
      // Only one scale animation runs at a time; any earlier one is removed first.
      this.cancelAnimate();

      this.addAction(anim = ViewWindowScaleAction.action());
      anim.setEnd(scale);
      anim.setToZero(scaleMin);
      anim.setDuration(time);

    }

    public final void cancelAnimate() {
      if (anim != null) {
        removeAction(anim);
        anim = null;
      }
    }

    public final float getScalePercent() {
      return window.getCurrentScale();
    }

    @Override
    protected final void positionChanged() {
      super.positionChanged();

      if (window != null) {
        window.invalidateBounds();
      }
    }

    @Override
    protected final void sizeChanged() {
      super.sizeChanged();

      if (window == null) {
        return;
      }

      // Window bounds are invalidated here and revalidated later in act or draw.
      window.aspectRatio = getAspectRatio();
      window.invalidateBounds();
      refreshGameFieldTransform = true;

      this.calculateGameFieldTransform();
      // Set again after the calculation so the next draw recomputes the matrix from the settled
      // state.
      refreshGameFieldTransform = true;

    }

    @Override
    public final void call(ViewWindow arg0) {
      refreshGameFieldTransform = true;
    }

    @Override
    public final void act(float delta) {
      super.act(delta);

      if (window == null) {
        return;
      }

      // Bounds invalidated by position or size changes are validated lazily once per act.
      if (!window.boundsValid) {
        window.validateBounds();
      }

    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {

      super.draw(batch, parentAlpha);

      if (window == null) {
        return;
      }

      if (!isVisible()) {
        return;
      }

      if (Float.isNaN(window.aspectRatio)) {
        window.validateBounds();
      }

      if (unitLocator != null) {
        for (UnitView view : adapter.clients) {
          Unit unit = view.getModel();

          unitLocator.call(unit, tx);
          // The locator writes the unit's model position into tx, then the projector converts that
          // translation to view space, writing back into tx.
          projector.m2v(tx.getTranslateX(), tx.getTranslateY(), tx);

          Array<UnitViewRenderer> l = view.renderers;
          for (int i = l.size - 1; i >= 0; --i) {
            UnitViewRenderer r = l.get(i);
            // Every renderer of one view gets the same transform.
            r.setTransform(tx);
          }
        }
      }

      boolean clipped = false;
      if (clip) {
        // clipped is true only when clipping actually began, so clipEnd is called only to match
        // it.
        clipped = clipBegin();
      }

      context.batch = batch;
      Matrix4 matrix4 = batch.getTransformMatrix();
      // getTransformMatrix returns the batch's own matrix, so it is copied before being replaced
      // and restored after drawing.
      savedTransform.set(matrix4);
      batch.setTransformMatrix(calculateGameFieldTransform());

      if (rootRenderer != null) {
        rootRenderer.render(context);
      } else {
        // Later layers draw over earlier ones.
        for (CompositeRenderer r : layers) {
          r.render(context);
        }
      }

      batch.setTransformMatrix(savedTransform);

      if (clipped) {
        clipEnd();
      }

    }

    public final void viewToWidget(PointFloat pf) {
      RectFloat viewport = window.viewport;

      // Example: viewport (100,50,200,100) with a 400x200 widget maps view (200,100) to fractions
      // (0.5,0.5) and then to widget (200,100).
      float xxx = (pf.x - viewport.x) / viewport.w;
      float yyy = (pf.y - viewport.y) / viewport.h;

      pf.set(xxx * widget.getWidth(), yyy * widget.getHeight());
    }

    public final void widgetToView(PointFloat pf) {
      RectFloat viewport = window.viewport;
      // Inverse of viewToWidget: widget (200,100) returns to view (200,100) with the same numbers.
      pf.x = viewport.x + pf.x * viewport.w / widget.getWidth();
      pf.y = viewport.y + pf.y * viewport.h / widget.getHeight();
    }

    public final void limitScaleAnimationEffect(float scaleMin, float scaleMax, float animationTime) {

      float currentScaleBasedOnH = window.getCurrentScaleBasedOnH();
      float currentScaleBasedOnW = window.getCurrentScaleBasedOnW();
      // The smaller of the two scales is checked against the minimum and the larger against the
      // maximum. The 0.001 offset puts the target just inside the limit. If both are out of range,
      // the second animateScale cancels the first.
      float scale = Math.min(currentScaleBasedOnW, currentScaleBasedOnH);

      if (scale < scaleMin) {
        widget.animateScale(scaleMin + 0.001f, true, animationTime);
      }

      scale = Math.max(currentScaleBasedOnW, currentScaleBasedOnH);

      if (scale > scaleMax) {
        widget.animateScale(scaleMax - 0.001f, false, animationTime);
      }

    }
  }

  public void widgetToView(float x, float y, PointFloat out) {
    out.x = x;
    out.y = y;
    widget.widgetToView(out);
  }

  public void viewToWidget(float x, float y, PointFloat out) {
    out.x = x;
    out.y = y;
    widget.viewToWidget(out);
  }

  public void widgetToModel(float x, float y, PointFloat pf) {
    pf.x = x;
    pf.y = y;
    widget.widgetToView(pf);
    // Widget to view via the viewport, then view to model via the projector.
    projector.v2m(pf.x, pf.y, pf);
  }

  public void modelToWidget(float x, float y, PointFloat pf) {
    projector.m2v(x, y, pf);
    widget.viewToWidget(pf);
  }

  public float getScaleX() {
    Actor a = getActor();
    // View units per widget unit; for example, a window width of 100 over a widget width of 200
    // gives 0.5.
    return window.getW() / a.getWidth();
  }

  public float getScaleY() {
    Actor a = getActor();
    return window.getH() / a.getHeight();
  }

}

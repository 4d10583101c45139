/*
 * Base class for behaviour attached to a UnitView. UnitViewManager.addAdapter takes an instance
 * from the pool, sets renderApi, binds it to the view and appends it to the view's adapter list.
 * onBind caches the view, its manager, unit, time, randomizer and projector in public fields;
 * onUnbind clears all of them except renderApi. The colour and renderer helpers forward to the
 * bound view, and hitTest is the hook UnitView.hitTest queries.
 */
package lorvario.common.gdx.api.unitview.model;

import com.badlogic.gdx.graphics.Color;

import lorvario.common.api.math.model.Randomizer;
import lorvario.common.api.pool.model.Poolable;
import lorvario.common.api.time.model.Time;
import lorvario.common.api.unit.AbstractUnitComponent;
import lorvario.common.api.unit.Unit;
import lorvario.common.gdx.api.render.RenderApi;
import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.util.lang.BindableImpl;
import lorvario.util.math.PointFloat;
import lorvario.util.math.Projector;

public abstract class UnitViewAdapter extends BindableImpl<UnitView> implements Poolable {

  public UnitView unitView;
  public UnitViewManager unitViewManager;
  public Unit unit;
  public RenderApi renderApi;
  public Randomizer randomizer;
  public Time time;
  public Projector projector;

  protected void onBind(UnitView client) {
    super.onBind(client);
    this.unitView = client;
    // Requires unitView.manager to be set already, which the manager's after-bind initializer
    // guarantees for views it creates.
    this.unitViewManager = unitView.manager;
    this.randomizer = unitViewManager.randomizer;
    this.time = unitView.manager.getTime();
    // Captured once at bind time, so this does not follow any later change of the view's model.
    this.unit = unitView.getModel();
    this.projector = unitView.manager.projector;
  }

  protected void onUnbind(UnitView client) {
    // renderApi is left as is; addAdapter assigns it again before each bind.
    this.unit = null;
    this.unitView = null;
    this.unitViewManager = null;
    this.projector = null;
    this.time = null;
    this.randomizer = null;
    super.onUnbind(client);
  }


  public void addColor(Color color, boolean add) {
    if (add) {
      // While bound, model and unitView are the same object, since onBind stores the client in
      // both.
      model.addColor(color);
    } else {
      model.removeColor(color);
    }
  }

  public void addColor(Color color) {
    model.addColor(color);
  }

  public void removeColor(Color color) {
    model.removeColor(color);
  }


  public void removeRenderer(AbstractGdxRenderer renderer, boolean dispose){
    unitView.removeRenderer(renderer, dispose);
  }

  public void removeRenderer(AbstractGdxRenderer renderer) {
    // Keeps the wrapped renderer undisposed.
    unitView.removeRenderer(renderer, false);
  }

  public UnitViewRenderer addRenderer(AbstractGdxRenderer r, Enum<?> layer) {
    return unitView.addRenderer(r, layer);
  }


  public Time getTime() {
    // Goes through the view to the manager's unit manager, so it gives the same Time as the cached
    // time field.
    return model.getTime();
  }

  public float getTimeValue() {
    return getTime().getTime();
  }

  public <T extends AbstractUnitComponent> T get(Class<T> type) {
    return unit.get(type);
  }


  /**
   * The default reports no hit, so UnitView.hitTest moves on to the next adapter.
   */
  public boolean hitTest(PointFloat wm, PointFloat vm, PointFloat wp) {
    return false;
  }

  @Override
  public void reset() {
  }
}

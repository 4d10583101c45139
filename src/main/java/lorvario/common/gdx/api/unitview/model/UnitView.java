/*
 * A pooled view bound to one Unit that owns the unit's renderer wrappers, its attached adapters
 * and a tint colour. The manager's registry adapter binds it and then sets manager and
 * rendererPool, so most methods need those set. Renderers stay sorted by layer ordinal and then
 * creation time, and the tint is the product of all stacked colours, pushed to every renderer that
 * does not keep its own colour. Unbinding tears everything down: it fires viewUnbind, then removes
 * adapters, then disposes renderers.
 */
package lorvario.common.gdx.api.unitview.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.pool.model.Poolable;
import lorvario.common.api.time.model.Time;
import lorvario.common.api.unit.Unit;
import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.util.lang.BindableImpl;
import lorvario.util.math.PointFloat;

public class UnitView extends BindableImpl<Unit> implements Poolable {

  /**
   * Set by the manager's after-bind initializer and cleared by reset; getTime, addAdapter,
   * removeAdapter, remove and onUnbind all dereference it.
   */
  public UnitViewManager manager;
  public Pool<UnitViewRenderer> rendererPool;

  /**
   * Kept sorted by UnitViewRenderer.compareTo after each addRenderer.
   */
  public final Array<UnitViewRenderer> renderers = new Array<UnitViewRenderer>(4);
  /**
   * Unordered array; order does not matter because the colours are multiplied together into color.
   */
  protected final Array<Color> colors = new Array<Color>(false, 2);
  protected final Color color = new Color(Color.WHITE);
  public final Array<UnitViewAdapter> adapters = new Array<UnitViewAdapter>(4);
  public boolean removing = false;

  public Time getTime() {
    return manager.getTime();
  }

  public <T extends UnitViewAdapter> T addAdapter(Class<T> cls) {
    return manager.addAdapter(this, cls);
  }

  public <T extends UnitViewAdapter> T findAdapter(Class<T> cls) {
    for (UnitViewAdapter a : adapters) {
      // Exact class match, so an adapter of a subclass of cls is not found; the first match wins.
      if (a.getClass() == cls) {
        return cls.cast(a);
      }
    }
    return null;
  }

  public <T extends UnitViewAdapter> void removeAdapter(T adapter) {
    manager.removeAdapter(this, adapter);
  }

  public void disposeRenderers() {
    // Each wrapper disposes its renderer before it goes back to the pool; the list is cleared only
    // after the loop.
    for (int i = this.renderers.size - 1; i >= 0; --i) {
      UnitViewRenderer r = this.renderers.get(i);
      r.disposeRenderers();
      this.rendererPool.put(r);
    }

    this.renderers.clear();

  }

  /**
   * Asks adapters in insertion order and returns the first that reports a hit; the base adapter
   * never reports one.
   */
  public UnitViewAdapter hitTest(PointFloat wm, PointFloat vm, PointFloat wp) {
    for (UnitViewAdapter v : adapters) {
      if (v.hitTest(wm, vm, wp)) {
        return v;
      }
    }
    return null;
  }

  public void addColor(Color color) {
    this.colors.add(color);
    updateColor();
  }

  public void removeColor(Color color) {
    // Removes one occurrence by identity, so the same Color instance that was added must be
    // passed.
    this.colors.removeValue(color, true);
    updateColor();
  }



  public UnitViewRenderer addRenderer(AbstractGdxRenderer render, Enum<?> layer) {

    UnitViewRenderer viewRenderer = this.rendererPool.get();

    Unit m = getModel();
    if (m != null) {
      // Without a model, creationTime keeps whatever the pooled wrapper holds.
      viewRenderer.creationTime = m.getTime();
    }

    viewRenderer.unitView = this;
    viewRenderer.renderer = render;
    viewRenderer.layer = layer;
    // A null layer gets order 0, the same as the first enum constant. For example, ordinal 2 added
    // at time 5 sorts after ordinal 2 added at time 3, and after every ordinal 1.
    viewRenderer.order = layer != null ? layer.ordinal() : 0;

    // Renderers with keepOriginalColour never get the tint, either here or in updateColor.
    if (!render.keepOriginalColour) {
      viewRenderer.setColor(color);
    }

    renderers.add(viewRenderer);
    if (renderers.size > 1) {
      renderers.sort();
    }

    return viewRenderer;
  }

  public void removeRenderer(UnitViewRenderer renderer, boolean dispose) {
    // With dispose false, the wrapped renderer is left undisposed for the caller to keep or reuse.
    renderers.removeValue(renderer, true);
    if (dispose) {
      renderer.disposeRenderers();
    }
    rendererPool.put(renderer);
  }

  public void removeRenderer(AbstractGdxRenderer renderer, boolean dispose) {
    // Walks back to front so removeIndex does not shift entries still to be visited; every wrapper
    // of the renderer is removed.
    for (int i = renderers.size - 1; i >= 0; --i) {
      UnitViewRenderer r = renderers.get(i);
      if (r.renderer == renderer) {
        renderers.removeIndex(i);
        if (dispose) {
          r.disposeRenderers();
        }
        rendererPool.put(r);
      }
    }
  }


  public void updateColor() {
    // Example: colours (1,0.5,1,1) and (0.5,1,1,1) give (0.5,0.5,1,1); with no colours the tint is
    // white.
    color.set(Color.WHITE);
    for (Color c : colors) {
      color.mul(c);
    }

    for (UnitViewRenderer r : renderers) {
      if (!r.renderer.keepOriginalColour) {
        r.setColor(color);
      }
    }

  }

  public Unit getUnit() {
    return model;
  }



  public void remove() {
    manager.removeView(this);
  }

  @Override
  protected void onBind(Unit model) {
    super.onBind(model);
  }

  public UnitViewRenderer getRender(Enum<?> layer) {
    for (UnitViewRenderer r : renderers) {
      if (r.layer == layer) {
        return r;
      }
    }

    return null;
  }

  @Override
  protected void onUnbind(Unit model) {

    // The event fires before teardown, so viewUnbind listeners still see the adapters and
    // renderers.
    this.removing = true;

    manager.events.fireEvent(UnitViewManagerEvent.viewUnbind, this);

    int n = adapters.size;
    if (n > 0) {
      // Back to front because manager.removeAdapter removes each adapter from this same array.
      for (int i = n - 1; i >= 0; --i) {
        removeAdapter(adapters.get(i));
      }
    }

    disposeRenderers();

    super.onUnbind(model);

  }

  @Override
  public void reset() {
    // Adapters and renderers are not touched here; onUnbind has already emptied them.
    this.manager = null;
    this.colors.clear();
    this.color.set(Color.WHITE);
    this.removing = false;
  }

}

/*
 * A pooled wrapper that ties one AbstractGdxRenderer to its UnitView, with a layer, a sort order
 * and a creation time. compareTo orders wrappers by layer order and then by creation time, which
 * is how UnitView keeps its renderer list sorted. Every drawing and colour method forwards to the
 * wrapped renderer and does nothing once that renderer is null, as it is after disposeRenderers or
 * reset. remove delegates to the owning view, so unitView must be set.
 */
package lorvario.common.gdx.api.unitview.model;

import com.badlogic.gdx.graphics.Color;

import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.util.lang.AbstractEntity;

public class UnitViewRenderer extends AbstractEntity implements Comparable<UnitViewRenderer> {

  public Enum<?> layer;
  public int order;
  /**
   * Set by UnitView.addRenderer and cleared by reset.
   */
  public transient UnitView unitView;
  public transient AbstractGdxRenderer renderer;
  public float creationTime;

  @Override
  public void reset() {
    super.reset();

    this.layer = null;
    this.order = 0;
    this.unitView = null;
    this.renderer = null;
    this.creationTime = 0;
  }

  @Override
  public int compareTo(UnitViewRenderer timedRenderer) {
    // Ordinal-based orders stay small, so the subtraction does not overflow; for example, order 1
    // against order 3 gives -2.
    int result = this.order - timedRenderer.order;

    if (result == 0) {
      float diff = this.creationTime - timedRenderer.creationTime;

      // The float difference is mapped to -1, 0 or 1 because an int cast would turn a difference
      // such as 0.4 into 0; earlier creation times sort first.
      if (diff > 0) {
        result = 1;
      } else if (diff == 0) {
        result = 0;
      } else {
        result = -1;
      }
    }

    return result;
  }

  public void flipHorizontal() {
    if (renderer != null) {
      renderer.flipHorizontal();
    }
  }

  public void setHidden(boolean hidden) {
    if (renderer != null) {
      renderer.hidden = hidden;
    }
  }

  public void remove(boolean dispose) {
    this.unitView.removeRenderer(this, dispose);
  }

  public void remove() {
    remove(false);
  }

  public void setTransform(GdxAffineTransform tx) {
    if (renderer != null) {
      this.renderer.transform.setTransform(tx);
    }
  }

  public void render(GdxRenderContext context) {
    if (renderer != null) {
      this.renderer.render(context);
    }
  }

  public void setColor(Color color) {
    if (renderer != null) {
      this.renderer.setColor(color);
    }
  }

  public void resetColor() {
    if (renderer != null) {
      this.renderer.resetColor();
    }
  }

  public void disposeRenderers() {
    if (renderer != null) {
      // The reference is dropped after disposal, so later forwarding calls and a second dispose do
      // nothing.
      this.renderer.dispose();
      renderer = null;
    }
  }
}

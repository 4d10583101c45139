/*
 * Base for drawable parts that keep their own chain of affine transforms and tint colours. The
 * final render composes the chain into a pooled transform and multiplies the batch colour by every
 * tint, then passes both to the subclass draw method. Chains are filled from renderer info or
 * copied from another renderer, and reset empties them for reuse.
 */
package lorvario.common.gdx.api.render.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.render.model.Renderer;
import lorvario.common.gdx.api.render.model.info.AbstractRendererInfo;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;

public abstract class TransformRenderer extends GenericBean implements Renderer<Batch> {
    /**
     * Static and shared by all renderers: each render takes one transform and returns it
     * afterwards, so the number of allocations matches the greatest nesting depth.
     */
    private static final Array<GdxAffineTransform> transformPool = LangHelper.array();
    /**
     * Scratch colour shared by all renderers; subclasses must copy it rather than keep the
     * reference.
     */
    private static final Color tempColor = new Color();
    @Autowired
    public GraphicsApi graphicsApi;
    public String id;

    /**
     * Composed in list order: the first entry is copied, then each later one is concatenated. An
     * empty chain gives identity.
     */
    public final Array<GdxAffineTransform> transforms = new Array<GdxAffineTransform>(true, 4);
    private final Array<Color> colors = new Array<Color>(true, 2);

    @Override
    public final void render(Batch batch) {
        // reuse pooled transforms instead of allocating one per call
        GdxAffineTransform tr = transformPool.size > 0 ? transformPool.removeIndex(transformPool.size - 1) : new GdxAffineTransform();

        int n = transforms.size;
        if (n > 0) {
            tr.setTransform(transforms.get(0));
            if (n > 1) {
                for (int i = 1; i < n; i++) {
                    tr.concatenate(transforms.get(i));
                }
            }
        } else {
            tr.setToIdentity();
        }

        // The batch tint is the starting point, so a tint set on the batch (for example by
        // BatchWrapper) is carried into every part.
        tempColor.set(batch.getColor());

        n = colors.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                Color color = colors.get(i);
                tempColor.mul(color);
            }
        }

        // The transform goes back to the pool only after the subclass finishes drawing with it.
        render(batch, tr, tempColor);
        transformPool.add(tr);
    }

    protected abstract void render(Batch batch, GdxAffineTransform tr, Color color);

    /**
     * Clears both chains and then adds the other renderer's transform and colour references, so
     * the instances are shared, not copied.
     */
    public void set(TransformRenderer transformRenderer) {
        transforms.clear();
        transforms.addAll(transformRenderer.transforms);

        colors.clear();
        colors.addAll(transformRenderer.colors);
    }

    @Override
    public void reset() {
        id = null;
        colors.clear();
        transforms.clear();
    }

    /**
     * Appends to the existing chains rather than replacing them, so callers usually reset first.
     */
    public void set(AbstractRendererInfo renderer) {
        id = renderer.id;

		GdxAffineTransform affineTransform = renderer.toAffineTransform();
		transforms.add(affineTransform);

        if (renderer.color != null) {
            // The info colour is read as a packed RGBA8888 int; when it is null, no tint is added.
            colors.add(new Color(renderer.color.intValue()));
        }
    }
}

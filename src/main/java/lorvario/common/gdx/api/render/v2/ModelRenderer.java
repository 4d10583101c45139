/*
 * Base for renderers that draw a model through a GroupRenderer. setGroup must run before render:
 * it stores the group and hands each child whose id matches a field name of the concrete subclass
 * to ReflectHelper together with this renderer. On each render, the prepare hook reads the model
 * (for example, to update transforms or text) before the group draws onto the wrapper's batch.
 */
package lorvario.common.gdx.api.render.v2;

import java.lang.reflect.Field;

import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.util.lang.GenericBean;
import lorvario.util.reflect.ReflectHelper;

public abstract class ModelRenderer<T> extends GenericBean {
    public final GdxAffineTransform transform = new GdxAffineTransform();
    public GroupRenderer group;


    /**
     * Requires setGroup to have been called, since group is dereferenced without a check.
     */
    public void render(BatchWrapper batchWrapper, T model) {
        prepare(model);
        group.render(batchWrapper.batch);
    }

    /**
     * Children whose id matches no field of the runtime class are left alone; findField returning
     * null skips them.
     */
    public void setGroup(GroupRenderer group) {
        this.group = group;

        Class c = this.getClass();

        Array<TransformRenderer> children = group.children;
        int n = children.size;
        for (int i = 0; i < n; i++) {
            TransformRenderer transformRenderer = children.get(i);
            Field field = ReflectHelper.findField(c, transformRenderer.id);
            if (field != null) {
                ReflectHelper.setFieldValue(field, transformRenderer, this);
            }
        }
    }

    /**
     * Puts the transform at the head of the child's chain, so it becomes the first factor that
     * TransformRenderer.render composes. A null child is ignored, so callers can pass fields that
     * setGroup did not fill.
     */
    protected void insertTransform(TransformRenderer transformRenderer, GdxAffineTransform transform) {
        if (transformRenderer != null) {
            transformRenderer.transforms.insert(0, transform);
        }
    }

    /**
     * Hook for subclasses; the base version does nothing.
     */
    protected void prepare(T model) {

    }

    /**
     * Rebuilds the transform from identity as scale, then translate, then rotate, skipping the
     * scale and rotate calls when they would have no effect. For example, scale 2, x 10, y 5 and
     * rotation 0 give identity, scale(2,2), translate(10,5).
     */
    protected void applyTransform(float scale, float x,  float y, float rotation, GdxAffineTransform transform) {
        transform.setToIdentity();
        if (scale != 1) {
            transform.scale(scale, scale);
        }
        transform.translate(x, y);
        if (rotation != 0) {
            transform.rotate(rotation);
        }
    }
}

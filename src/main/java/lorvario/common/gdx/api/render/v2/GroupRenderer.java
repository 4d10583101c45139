/*
 * Groups TransformRenderer children and draws them in list order on one Batch. A transform can be
 * inserted into the chain of every child at once, so that one transform moves the whole group.
 */
package lorvario.common.gdx.api.render.v2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.util.lang.AbstractIdEntity;

public class GroupRenderer extends AbstractIdEntity implements BatchRenderer {

    /**
     * Ordered list, so the draw order is the order the children were added.
     */
    public final Array<TransformRenderer> children = new Array<TransformRenderer>(true, 4);

    @Override
    public void render(Batch model) {
        int n = children.size;
        for (int i = 0; i < n; i++) {
            children.get(i).render(model);
        }
    }

    /**
     * Inserts the same transform instance into every child's chain, so later changes to it affect
     * all children. The index must not exceed any child's chain length, or Array.insert throws.
     */
    public void addTransform(GdxAffineTransform transform, int index) {
        int n = children.size;
        for (int i = 0; i < n; i++) {
            children.get(i).transforms.insert(index, transform);
        }
    }


}

/*
 * Keeps a stack of the batch's packed tint so that nested tints can be multiplied in and then
 * undone in reverse order. addColor and removeColor must be called in matching pairs on the same
 * batch.
 */
package lorvario.common.gdx.api.render.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.FloatArray;

public class BatchWrapper {

    /**
     * Stack of packed colours saved by addColor; the top entry is the tint to restore on the next
     * removeColor.
     */
    final FloatArray colors = new FloatArray(4);
    public Batch batch;

    /**
     * Saves the current packed tint, then multiplies the batch colour by the given colour. For
     * example, white (1,1,1,1) times (1,0,0,0.5) gives (1,0,0,0.5).
     */
    public void addColor(Color color) {
        colors.add(batch.getPackedColor());
        Color tmp = batch.getColor().mul(color);
        batch.setColor(tmp);
    }

    /**
     * Pops the most recently saved tint and restores it on the batch. Calling this with no earlier
     * addColor leaves the stack empty, and removeIndex(-1) throws.
     */
    public void removeColor() {
        float packedColor = colors.removeIndex(colors.size - 1);
        batch.setPackedColor(packedColor);
    }

}

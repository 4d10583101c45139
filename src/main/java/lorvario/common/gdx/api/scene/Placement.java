/*
 * Poolable record of one placed item: id, position, a, s, two deploy flags and an index. reset
 * restores the field initial values (a 0, s 1, index -1).
 */
package lorvario.common.gdx.api.scene;

import lorvario.common.api.pool.model.Poolable;
import lorvario.util.lang.AbstractEntity;

public class Placement extends AbstractEntity implements Poolable {

    public int id;
    public float x;
    public float y;
	public float a = 0f;
	public float s = 1f;
	public boolean deploy;
	public boolean deployed;
    public int index = -1;

    @Override
    public void reset() {
        id = 0;
        a = 0;
        y = 0;
        x = 0;
        index = -1;
        s = 1f;
        deployed = false;
        deploy = false;
    }
}

/*
 * Draws something using a caller-supplied context of type C.
 */
package lorvario.common.gdx.api.render.model;

import lorvario.common.api.pool.model.Poolable;

public interface Renderer<C> extends Poolable {

	void render(C c);

}

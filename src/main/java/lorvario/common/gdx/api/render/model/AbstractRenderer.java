/*
 * Base renderer combining an id, pooling and the init/destroy lifecycle; both lifecycle hooks do
 * nothing here, for subclasses to override.
 */
package lorvario.common.gdx.api.render.model;

import lorvario.common.api.pool.model.Poolable;
import lorvario.context.annotations.Bean;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.Initializing;

@Bean
public abstract class AbstractRenderer<C> extends AbstractIdEntity implements Poolable, Renderer<C>, Initializing {

	@Override
	public void init() {

	}

	@Override
	public void destroy() {

	}

}

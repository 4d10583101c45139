/*
 * Pooled filter that accepts a Level only when its state holder matches the configured state
 * field; reset clears that field to null.
 */
package lorvario.sp2.level;

import lorvario.common.api.pool.model.Poolable;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Filter;

public class LevelFilter extends AbstractEntity implements Poolable, Filter<Level> {

	public LevelState state;

	@Override
	public boolean accept(Level element) {
		boolean result = true;
		
		result &= element.state.is(state);
		
		return result;
	}

	@Override
	public void reset() {
		state = null;
	}
}

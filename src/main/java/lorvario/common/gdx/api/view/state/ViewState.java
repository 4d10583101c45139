/*
 * One entry shown by a ViewStateManager: its state value, the model for it, and whether it is
 * exclusive.
 */
package lorvario.common.gdx.api.view.state;

import lorvario.util.lang.AbstractEntity;

public class ViewState<T extends Enum<?>> extends AbstractEntity {
	public transient ViewStateManager<T> manager;

	public T value;

	public Object model;
	public boolean exclusive;
}

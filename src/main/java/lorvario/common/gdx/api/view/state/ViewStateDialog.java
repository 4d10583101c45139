/*
 * Pairs a view state with the dialog view opened for it; carried as the payload of showDialog
 * events.
 */
package lorvario.common.gdx.api.view.state;

import lorvario.common.gdx.api.screen.DialogView;
import lorvario.util.lang.AbstractEntity;

public class ViewStateDialog<T extends Enum<?>> extends AbstractEntity {
	
	public ViewState<T> viewState;
	
	public DialogView dialogView;
}

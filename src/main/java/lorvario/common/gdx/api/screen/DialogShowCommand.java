/*
 * Queued command that shows one dialog once the manager's filters accept it and the dialog's view
 * exists, then finishes.
 */
package lorvario.common.gdx.api.screen;

import com.badlogic.gdx.scenes.scene2d.Group;

import lorvario.common.api.time.model.Command;
import lorvario.common.api.time.model.Time;

public class DialogShowCommand extends Command.Default {
	DialogManager dialogManager;
	public DialogView dialogView;
	public Object model;
	public Group group;
	
	@Override
	public void update(Time time) {
		if (dialogManager.accept(this)) {
			// While the view is null the command stays unfinished, so it retries on the next
			// update.
			finished = dialogView.view != null;
			if (finished) {
				dialogManager.showDialogView(this);
			}
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		dialogView = null;
		model = null;
		group = null;
	}

	
}

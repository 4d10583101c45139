/*
 * doWithWorking records the task, shows the working view and passes game.exec a wrapper. The
 * wrapper runs the task's async and routes its sync or syncError through workDone. workDone drops
 * canceled tasks and hides the view only for the latest task. workCancel cancels the current task
 * and always hides the view.
 */
package lorvario.sp2.player;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.util.AsyncSync;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.BindableImpl;

/**
 * Runs a task off the GDX thread while the working view is shown. The view closes when the task
 * finishes or is canceled; a canceled task gets neither sync() nor syncError().
 */
public class PlayerWorkerAdapter extends BindableImpl<Player> {

	@Autowired
	public GdxContextGame game;

	/**
	 * The latest task, cleared when it ends
	 */
	AsyncSync task;

	public void doWithWorking(final AsyncSync task) {
		log.debugMethod();
		this.task = task;
		// Shown before exec so the view is up before the work starts.
		model.views.show(SupaplexView.working);

		game.exec(new AsyncSync() {
			@Override
			public void async() throws Exception {
				task.async();
			}

			@Override
			public void sync() {
				if (workDone(task)) {
					task.sync();
				}
			}

			@Override
			public void syncError(Throwable e) {
				if (workDone(task)) {
					task.syncError(e);
				}
			}
		});
	}

	/**
	 * Returns false for a canceled task. The view is hidden only when the latest task ends, so an
	 * earlier task does not close it under a later one.
	 */
	boolean workDone(AsyncSync t) {
		// A canceled task's callbacks are skipped, and the view is left to workCancel.
		if (t.canceled) {
			return false;
		}
		if (task == t) {
			task = null;
			model.views.hide(SupaplexView.working);
		}
		return true;
	}

	public void workCancel() {
		log.debugMethod();
		// The view is hidden even with no pending task.
		if (task != null) {
			task.cancel();
			task = null;
		}
		model.views.hide(SupaplexView.working);
	}
}

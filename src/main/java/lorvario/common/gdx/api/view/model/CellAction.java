/*
 * Animates one layout value of a Table cell from start to end over the action's duration. create
 * takes an instance from the pool and fills it. Each update stores the interpolated value in
 * current, which the shared Value passes to the cell, then invalidates the table so layout runs
 * again.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Pools;

import lorvario.common.gdx.GdxContextGame;
import lorvario.util.lang.LangHelper;

public class CellAction extends TemporalAction {

	float current;

	float end;

	public CellProperty property;

	float start;

	public Table table;

	/**
	 * Layout reads current through this Value on every pass, so setting the same Value each update
	 * is enough: start 0, end 100, percent 0.25 gives 25.
	 */
	final Value value = new Value() {
		
		@Override
		public float get(Actor context) {
			return current;
		}
	};

	Cell getCell() {
		return table.getCell(actor);
	}

	void freezeIfDebug() {
		if (GdxContextGame.instance.isDebug()) {
			LangHelper.sleep(10000L);
		}
	}

	@Override
	protected void update(float percent) {
		Cell cell = getCell();
		if (cell != null) {
			current = start + (end - start) * percent;
			property.set(cell, value);
			table.invalidateHierarchy();
		} else {
			// The actor is no longer in the table; in debug mode the thread pauses for 10000 ms.
			freezeIfDebug();
		}
	}

	@Override
	public void reset() {
		// The actor is already cleared when the pool resets this action; the target still holds it.
		Cell cell = target != null ? table.getCell(target) : null;
		super.reset();

		if (cell != null) {
			// Sets a fixed end value so the cell keeps the final size after this pooled action and
			// its live Value are gone.
			property.set(cell, new Value.Fixed(end));
			table.invalidateHierarchy();
		} else {
			freezeIfDebug();
		}
	}

	public static CellAction create(Table table, CellProperty property,
			float start, float end, float duration, Interpolation interpolation) {
		CellAction action = Pools.obtain(CellAction.class);
		action.table = table;
		action.property = property;
		action.start = start;
		action.end = end;
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}

}

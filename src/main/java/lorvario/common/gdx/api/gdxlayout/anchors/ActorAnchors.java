/*
 * Stores how an actor is anchored: a list of directional offsets, fit and resize flags, and
 * whether the anchors were initialized and applied. addOffset builds the list, and contains checks
 * it for a pair of directions.
 */
package lorvario.common.gdx.api.gdxlayout.anchors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.lang.ref.WeakReference;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.math.Dir;

public class ActorAnchors extends AbstractEntity {
	public boolean initialized;
	public boolean applied;
	/**
	 * Weak, as the adapter's map keys are: a strong reference here would keep the key alive.
	 */
	public transient WeakReference<Actor> actor;
	public Array<DirOffset> offsets;
	public boolean fit;
	public boolean resizeX;
	public boolean resizeY;

	/**
	 * Creates the list on first use and appends a new entry for the caller to fill in; repeated
	 * directions are not merged.
	 */
	public DirOffset addOffset(Dir dir) {
		if (offsets == null)
			offsets = LangHelper.array();
		DirOffset da = new DirOffset();
		da.dir = dir;
		offsets.add(da);
		return da;
	}

	public boolean contains(Dir dir1, Dir dir2) {
		boolean found1 = false;
		boolean found2 = false;
		// Requires at least one prior addOffset call, because offsets stays null until then; if
		// dir1 equals dir2, a single match is enough.
		for (DirOffset da : offsets) {
			found1 |= da.dir == dir1;
			found2 |= da.dir == dir2;
		}
		return found1 && found2;
	}

}

package com.badlogic.gdx.scenes.scene2d.actions;

/**
 * Actions plus the project's own actions, so scripts and widgets build every action from one
 * class.
 */
public class Act extends Actions {

	/**
	 * Removes the actions queued before it on the same actor, then itself.
	 */
	public static ClearAction clear() {
		return action(ClearAction.class);
	}

}

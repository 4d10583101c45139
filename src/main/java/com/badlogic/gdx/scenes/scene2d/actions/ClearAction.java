/*
 * Action that, when run, removes from its target's action list every action queued ahead of it and
 * then itself, and finishes at once.
 */
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;

public class ClearAction extends Action {

    @Override
    public boolean act(float delta) {
        Array<Action> actions = target.getActions();
        // Identity lookup; when this action is absent, the list is left alone.
        if (actions.contains(this, true)) {
            // Remove all actions up to and including this one.
            while (actions.get(0) != this) {
                actions.removeIndex(0);
            }
            actions.removeIndex(0);
        }
        return true;
    }
}

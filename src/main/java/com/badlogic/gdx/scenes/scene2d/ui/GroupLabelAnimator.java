/*
 * Builds the action that swaps a GroupLabel's text, from one lazily created shared instance: the
 * group is squashed vertically, the label's pending text is applied, then the group returns to
 * full height.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import lorvario.util.lang.Callable;

public class GroupLabelAnimator implements Callable.CRP<Action, GroupLabel> {

    private static GroupLabelAnimator instance;

    public static GroupLabelAnimator getInstance() {
        if (instance == null) {
            instance = new GroupLabelAnimator();
        }
        return instance;
    }

    @Override
    public Action call(final GroupLabel source) {
        // The text changes while the group is flattened to 1% height, between two 0.2 second scale
        // steps.
        return Actions.sequence(
            Actions.scaleTo(1, 0.01f, 0.2f, Interpolation.exp5In),
            Actions.run(source),
            Actions.scaleTo(1, 1, 0.2f, Interpolation.exp5Out));
    }
}

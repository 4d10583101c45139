package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;

import lorvario.common.gdx.util.ActorHelper;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.StringHelper;

/**
 * Animates text changes of a label placed in a transformed group,
 * the pending text is applied to the label in {@link #run()}.
 */
public class GroupLabel extends AbstractEntity implements Runnable {


    /**
     * Scale actions only affect children when the group has transform enabled, which init() turns
     * on before this is used.
     */
    public Group group;
    public Label label;

    final com.badlogic.gdx.utils.StringBuilder text = new com.badlogic.gdx.utils.StringBuilder();

    public GroupLabelAnimator animator = GroupLabelAnimator.getInstance();

    public boolean setText(CharSequence text) {
        if (StringHelper.equals(label.getText(), text) && !group.hasActions()) {
            return false;
        }
        // Stops any running swap so an earlier sequence cannot apply text later than this call.
        // Equal text returns false only when no animation is running.
        group.clearActions();
        if (animator == null) {
            label.setText(text);
        }
        else {
            // The text is copied into this buffer, so run() applies the value given here even if
            // the caller's sequence changes before the animation reaches it.
            int length = this.text.length();
            if (length > 0) {
                this.text.delete(0, length);
            }
            this.text.append(text);
            Action action = animator.call(this);
            group.addAction(action);
        }

        return true;

    }

    @Override
    public void run() {
        label.setText(text);
    }

    public void init(Group group, Label label) {
        this.group = group;
        this.label = label;
        // The origin is centered so the vertical squash in the animator collapses toward the
        // middle rather than toward the bottom edge.
        group.setTransform(true);
        ActorHelper.centerOrigin(group);
    }

}

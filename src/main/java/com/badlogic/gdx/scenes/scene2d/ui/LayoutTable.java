/*
 * Wraps each actor added to the table in a CellGroup sized to it, so the cell can be resized and
 * faded apart from the actor. act() keeps each idle group's size and visibility in step with its
 * actor, and re-lays out the table while any group animates. animate() runs the factory's action
 * on a view's group and sets the view's final visibility when it ends.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.util.lang.Callable;

public class LayoutTable extends Table {

    /**
     * Showing makes the group full width and zero height, then grows it to the actor's height
     * while fading to alpha 1; hiding shrinks the height to 0 and fades to 0, both over 0.3
     * seconds. For a 200x50 actor, showing goes from 200x0 to 200x50.
     */
    public static final Callable.CRP2<Action, CellGroup, Boolean> DEFAULT_ANIMATION_FACTORY = new Callable.CRP2<Action, CellGroup, Boolean>() {

        @Override
        public final Action call(CellGroup cellGroup, Boolean param) {
            Actor actor = cellGroup.actor;
            float width = actor.getWidth();
            float height = actor.getHeight();
            cellGroup.setSize(width, height);
            if (param) {
                cellGroup.setSize(width, 0);
            }
            float toHeight = param ? height : 0;
            float toAlpha = param ? 1 : 0;
            cellGroup.setZIndex(0);
            return Actions.parallel(Actions.sizeTo(width, toHeight, 0.3f, Interpolation.swingOut), Actions.alpha(toAlpha, 0.3f));

        }
    };

    /**
     * @see ModelAwareGdxView
     */
    public Callable.CRP2<Action, CellGroup, Boolean> animationFactory = DEFAULT_ANIMATION_FACTORY;

    @Override
    public <T extends Actor> Cell<T> add(T actor) {
        // The actor sits at the group's origin, so the group's bounds match it.
        actor.setPosition(0, 0);
        CellGroup group = new CellGroup();
        group.actor = actor;
        group.addActor(actor);
        group.setSize(actor.getWidth(), actor.getHeight());
        // The returned cell is typed for T but holds the CellGroup, so its getActor() returns the
        // wrapper.
        return (Cell<T>) (Cell) super.add(group);
    }

    @Override
    public void act(float delta) {
        for (Cell cell : getCells()) {
            Actor actor = cell.getActor();
            if (!(actor instanceof CellGroup)) {
                continue;
            }
            CellGroup group = (CellGroup)actor;
            // During an animation the table re-lays out each frame to follow the group's animated
            // size, and visibility syncing waits so it does not undo the animation.
            if (group.hasActions()) {
                invalidateHierarchy();
                continue;
            }
            boolean groupVisible = group.isVisible();
            actor = group.actor;
            boolean actorVisible = actor.isVisible();
            // A hidden actor collapses its group to 0x0 so the cell takes no space; showing it
            // restores the actor's size.
            if (actorVisible != groupVisible) {
                float toWidth = 0;
                float toHeight = 0;
                if (actorVisible) {
                    toWidth = actor.getWidth();
                    toHeight = actor.getHeight();
                }
                group.setSize(toWidth, toHeight);
                group.setVisible(actorVisible);
                invalidateHierarchy();

            }
        }

        super.act(delta);
    }

    /**
     * The view must be inside a CellGroup of this table; otherwise findCellGroup() returns null
     * and clearActions() throws. The actor stays visible and input is blocked while animating;
     * afterwards finish sets the final visibility, which act() then copies to the group.
     */
    public void animate(final ModelAwareGdxView actualMenuView, final boolean show) {
        if (animationFactory == null) {
            actualMenuView.setVisible(show);
            return;
        }
        final Actor actor = (Actor)actualMenuView.getView();
        final CellGroup cellGroup = findCellGroup(actor);
        cellGroup.clearActions();
        cellGroup.setVisible(true);
        cellGroup.setTouchable(Touchable.disabled);

        actor.setVisible(true);
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                actor.setVisible(show);
                cellGroup.setTouchable(Touchable.childrenOnly);
            }
        };
        cellGroup.addAction(Actions.sequence(animationFactory.call(cellGroup, show), Actions.run(finish)));
    }

    /**
     * Matches by identity and returns null when no group wraps the actor.
     */
    CellGroup findCellGroup(Actor actor) {
        for (Cell cell : getCells()) {
            if (cell.getActor() instanceof CellGroup) {
                CellGroup group = (CellGroup)cell.getActor();
                if (group.actor == actor) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Holds the wrapped actor that act(), animate() and findCellGroup() read.
     */
    public class CellGroup extends Group {

        public Actor actor;
    }
}

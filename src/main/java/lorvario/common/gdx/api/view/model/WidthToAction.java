/*
 * Animates an actor's width linearly from its width when the action begins to the width given by
 * setWidth; for example, 100 to 300 at percent 0.25 gives 150.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class WidthToAction extends TemporalAction {

    private float endWidth;

    private float startWidth;

    @Override
    protected void begin() {
        // Read at begin, so the animation starts from the width the actor has when the action
        // actually runs.
        startWidth = target.getWidth();
    }

    @Override
    protected void update(float percent) {
        Actor target = this.target;
        target.setWidth(startWidth + (endWidth - startWidth) * percent);
    }

    public float getWidth() {
        return endWidth;
    }

    public void setWidth(float endWidth) {
        this.endWidth = endWidth;
    }

}

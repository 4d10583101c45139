/*
 * Adapts scene2d actors to the generic tree interface: children come from Group, other actors are
 * leaves, and no node is reported closed.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import lorvario.util.lang.tree.TreeApi;

public class ActorTreeApi implements TreeApi<Actor> {

    @Override
    public Actor getParent(Actor t) {
        return t.getParent();
    }

    @Override
    public int getSize(Actor t) {
        if (t instanceof Group) {
            return ((Group) t).getChildren().size;
        }
        return 0;
    }

    @Override
    public Actor getChild(Actor t, int i) {
        // Only valid for a Group; getSize reports zero otherwise, so loops bounded by it never
        // call this on a leaf.
        return ((Group) t).getChildren().get(i);
    }

    @Override
    public boolean isClosed(Actor t) {
        return false;
    }

}

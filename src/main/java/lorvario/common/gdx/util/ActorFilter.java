/*
 * Matches scene2d actors by name and searches an actor tree depth-first for the first match.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import lorvario.util.lang.AbstractFilter;

public class ActorFilter extends AbstractFilter<Actor> {

    public String name;

    @Override
    public boolean accept(Actor a) {
        // A null name accepts every actor, so findFirstInTree then returns its argument.
        return name == null || name.equals(a.getName());
    }

    @SuppressWarnings("unchecked")
    public <T extends Actor> T findFirstInTree(Actor a) {
        // The actor itself is tested before its children (pre-order); null comes back when nothing
        // matches, and the cast to T is unchecked.
        if (accept(a)) {
            return (T) a;
        }
        if (a instanceof Group) {
            for (Actor c : ((Group) a).getChildren()) {
                Actor f = findFirstInTree(c);
                if (f != null) {
                    return (T) f;
                }
            }
        }
        return null;
    }

}

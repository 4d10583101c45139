/*
 * Scrolls a stream of actors through a clipped group in direction dir. Each frame the group's act
 * calls act(), which first asks actorFactory for new actors while free space remains on the entry
 * side, placing each one next to the previous actor. It then removes and disposes actors at the
 * head of the list once they have fully left the group. Actors are kept in creation order, so the
 * head is the one furthest along. start() and stop() add or clear the endless move action on every
 * actor.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.GroupEx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.math.Dir;

public class Spinner extends GenericBean {

    public SpinnerActorFactory actorFactory;

    public Dir dir = Dir.S;

    /**
     * Distance moved per second: each action moves by velocity times the direction vector every 1
     * second.
     */
    public float velocity = 1000;

    /**
     * Running index handed to the factory. It counts every actor created and is not reset by
     * clear().
     */
    int actorIndex;

    public boolean started;

    public final GroupEx group = new GroupEx() {
        @Override
        public void act(float delta) {
            super.act(delta);
            Spinner.this.act();
        }
    };

    public final Array<Actor> actors = LangHelper.array();

    @Override
    public void init() {
        super.init();
        group.clip = true;
    }

    void act() {
        for (;;) {
            float freeSpace = getFreeSpace();
            // The negated test also stops on the NaN that getFreeSpace can return.
            if (!(freeSpace > 0)) break;

            // While stopped, only the first actor is created: once one exists, filling waits for
            // start().
            if (!started && actors.size > 0) return;

            Actor actor = actorFactory.createActor(this, actorIndex);
            // A null actor from the factory ends filling for this frame.
            if (actor == null) break;

            // The first actor starts centred. N and E then push it to the top or right edge, while
            // S and W keep it centred.
            float x = (group.getWidth() - actor.getWidth()) / 2;
            float y = (group.getHeight() - actor.getHeight()) / 2;

            Actor last = findLast();
            if (last != null) {
                Dir inverse = dir.inverse();
                // Places the new actor directly behind the last one, on the entry side, e.g. for
                // S, if inverse.vy is 1 and the last actor sits at y 50 with height 40, the new
                // one goes to y 90.
                x = last.getX() + inverse.vx * last.getWidth();
                y = last.getY() + inverse.vy * last.getHeight();
            } else {
                switch (dir) {
                    case N:
                        y = group.getHeight() - actor.getHeight();
                        break;
                    case E:
                        x = group.getWidth() - actor.getWidth();
                        break;
                }
            }

            actor.setPosition(x, y);
            group.addActor(actor);
            actors.add(actor);

            actorIndex++;

            if (log.isDebugEnabled()) {
                log.debug("addActor, index=%d, size=%d, space=%.2f, pos=%.2f, %.2f",
                        actorIndex, actors.size, freeSpace, x, y);
            }

            if (started) {
                startActor(actor);
            }
        }

        // Drops head actors one by one until one is still at least partly inside the group.
        while (actors.size > 0) {
            Actor first = actors.first();
            boolean remove = false;

            switch (dir) {
                case N:
                    // For N, the actor is gone once its bottom edge reaches the group's top.
                    if (first.getY() >= group.getHeight()) {
                        remove = true;
                    }
                    break;
                case E:
                    if (first.getX() >= group.getWidth()) {
                        remove = true;
                    }
                    break;
                case S:
                    if (first.getY() + first.getHeight() <= 0) {
                        remove = true;
                    }
                    break;
                case W:
                    if (first.getX() + first.getWidth() <= 0) {
                        remove = true;
                    }
                    break;
            }
            if (!remove) break;
            removeActor(first);
        }
    }

    void removeActor(Actor actor) {
        actor.remove();
        actor.clearActions();
        actorFactory.disposeActor(actor);

        // Removes by identity, since the same actor instance is stored in the list.
        actors.removeValue(actor, true);

        if (log.isDebugEnabled()) {
            log.debug("removeActor, size=%d", actors.size);
        }
    }

    void startActor(Actor actor) {
        // Repeats a 1 second relative move forever, so the actor keeps moving until its actions
        // are cleared.
        actor.addAction(Actions.forever(Actions.moveBy(dir.vx * velocity, dir.vy * velocity, 1)));
    }

    public void start() {
        for (Actor actor : actors) {
            startActor(actor);
        }
        // Set after the existing actors are started, so later actors are started by act() as they
        // are created.
        started = true;
    }

    public void stop() {
        for (Actor actor : actors) {
            actor.clearActions();
        }
        started = false;
    }

    Actor findLast() {
        return actors.size == 0 ? null : actors.get(actors.size - 1);
    }

    /**
     * The gap between the last actor and the entry edge. For S with a group height of 200 and the
     * last actor at y 90 with height 40, the gap is 70.
     */
    float getFreeSpace() {
        Actor actor = findLast();
        if (actor != null) {
            switch (dir) {
                case N:
                    return actor.getY();
                case E:
                    return actor.getX();
                case S:
                    return group.getHeight() - actor.getY() - actor.getHeight();
                case W:
                    return group.getWidth() - actor.getX() - actor.getWidth();
                default:
                    return Float.NaN;
            }
        }

        // An empty spinner reports the full length along its axis, so filling always begins.
        if (dir.isHorz()) {
            return group.getWidth();
        }

        return group.getHeight();
    }

    public void clear() {
        // Walks from the end, because removeActor shrinks the list.
        for (int i = actors.size - 1; i >= 0; i--) {
            removeActor(actors.get(i));
        }
    }
}

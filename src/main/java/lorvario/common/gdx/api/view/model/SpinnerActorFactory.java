/*
 * Supplies actors to a Spinner by running index and takes them back for disposal when they leave.
 * Returning null from createActor stops filling for that frame.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface SpinnerActorFactory {

    Actor createActor(Spinner spinner, int index);

    void disposeActor(Actor actor);
}

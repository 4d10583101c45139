/*
 * Groups the transition states of the actors created for one view; that view serves as the list's
 * id.
 */
package lorvario.common.gdx.api.gdxlayout.transition;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.LangHelper;

public class ActorStateList extends AbstractEntity implements IdAware<ModelAwareGdxView> {
  public transient ModelAwareGdxView view;
  public final Array<ActorState> list = LangHelper.array();

  @Override
  public ModelAwareGdxView getId() {
    return view;
  }

  /**
   * Matches by identity, not equals, and returns null when the actor has no state in this list.
   */
  public ActorState findActorState(Actor actor) {
    for (int i = 0; i < list.size; i++) {
      ActorState actorState = list.get(i);
      if (actorState.actor == actor) {
        return actorState;
      }
    }
    return null;
  }
}

/*
 * Per-actor transition state: the parent and child index to restore the actor into, its shown and
 * hidden positions in parent coordinates, the slide direction and the current shown flag. The
 * actor itself serves as the id.
 */
package lorvario.common.gdx.api.gdxlayout.transition;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.IdAware;
import lorvario.util.math.Dir;
import lorvario.util.math.PointFloat;

public class ActorState extends AbstractEntity implements IdAware<Actor> {

  /**
   * index in group children
   */
  public int index = -1;

  public transient Actor actor;
  public transient Group parent;
  public Dir dir;
  public boolean initialized;
  public transient ModelAwareGdxView<?> manager;

  /**
   * shown state
   */
  public boolean shown;
  /**
   * position for shown state
   */
  public final PointFloat pos = new PointFloat();
  /**
   * Holds a position saved while all actors are temporarily moved to their shown positions.
   */
  public final PointFloat tmpPos = new PointFloat();

  /**
   * position for hidden state
   */
  public final PointFloat hidePos = new PointFloat();
  public Touchable touchable;

  public boolean noAlpha;

  @Override
  public Actor getId() {
    return actor;
  }

  /**
   * Gives the position the actor rests at when no transition runs: pos when shown, hidePos
   * otherwise.
   */
  public PointFloat getCurrentPos() {
    if (shown) {
      return pos;
    }
    return hidePos;
  }

}

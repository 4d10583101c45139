/*
 * Box definition variant that reports the hbox actor type.
 */
package lorvario.common.gdx.api.gdxlayout.model.table;

import lorvario.common.gdx.api.gdxlayout.model.ActorType;

public class HBoxDef extends BoxDef {
  @Override
  public ActorType getType() {
    return ActorType.hbox;
  }
}

/*
 * Box definition variant that reports the vbox actor type.
 */
package lorvario.common.gdx.api.gdxlayout.model.table;

import lorvario.common.gdx.api.gdxlayout.model.ActorType;

public class VBoxDef extends BoxDef {
  @Override
  public ActorType getType() {
    return ActorType.vbox;
  }
}

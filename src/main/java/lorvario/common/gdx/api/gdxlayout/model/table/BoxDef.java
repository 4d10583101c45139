/*
 * Box layout definition that reports the box actor type.
 */
package lorvario.common.gdx.api.gdxlayout.model.table;

import lorvario.common.gdx.api.gdxlayout.model.ActorType;

public class BoxDef extends TableDef {
  @Override
  public ActorType getType() {
    return ActorType.box;
  }
}

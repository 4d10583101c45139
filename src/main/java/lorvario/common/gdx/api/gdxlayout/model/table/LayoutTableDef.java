/*
 * Widget group definition that reports the layoutTable actor type and adds no fields.
 */
package lorvario.common.gdx.api.gdxlayout.model.table;

import lorvario.common.gdx.api.gdxlayout.model.ActorType;
import lorvario.common.gdx.api.gdxlayout.model.WidgetGroupDef;

public class LayoutTableDef extends WidgetGroupDef {

  @Override
  public ActorType getType() {
    return ActorType.layoutTable;
  }

}
